/*
 * Describes one printer driver installer: its name, target operating system and architecture,
 * whether the printer becomes the default, the port type and how the driver is installed, plus the
 * driver bundle path and the INF and PPD file names. Each setter reports the old and new value to
 * setModified before assigning. PrinterInstallers rows refer to an installer through
 * printerInstallerKey.
 */
package com.valvizo.value;

/**
 * A printer driver installer that web clients run for a catalog printer.
 */
public class PrinterInstaller extends DataTransferObject {
    private static final long serialVersionUID = 5554783814662581969L;

    private String name;
    /**
     * Operating system and driver install type are boxed Integers, so null means not set; their
     * numeric codes are not interpreted in this class.
     */
    private Integer operatingSys;
    private String architecture;
    /**
     * Primitive boolean, so an unset installer reads as false.
     */
    private boolean setAsDefault;
    private String printerPortType;
    private Integer driverInstallType;
    private String driverBundlePath;
    /**
     * INF and PPD names are held as separate strings; nothing here requires either to be set or
     * checks that it fits the operating system.
     */
    private String infFilename;
    private String ppdFilename;

    public String getName() { return name; }
    public void setName(String name) {
        setModified(this.name, name);
        this.name = name;
    }
    public Integer getOperatingSys() { return operatingSys; }
    public void setOperatingSys(Integer operatingSys) {
        setModified(this.operatingSys, operatingSys);
        this.operatingSys = operatingSys;
    }
    public String getArchitecture() { return architecture; }
    public void setArchitecture(String architecture) {
        setModified(this.architecture, architecture);
        this.architecture = architecture;
    }
    public boolean isSetAsDefault() { return setAsDefault; }
    public void setSetAsDefault(boolean setAsDefault) {
        setModified(this.setAsDefault, setAsDefault);
        this.setAsDefault = setAsDefault;
    }
    public String getPrinterPortType() { return printerPortType; }
    public void setPrinterPortType(String printerPortType) {
        setModified(this.printerPortType, printerPortType);
        this.printerPortType = printerPortType;
    }
    public Integer getDriverInstallType() { return driverInstallType; }
    public void setDriverInstallType(Integer driverInstallType) {
        setModified(this.driverInstallType, driverInstallType);
        this.driverInstallType = driverInstallType;
    }
    public String getDriverBundlePath() { return driverBundlePath; }
    public void setDriverBundlePath(String driverBundlePath) {
        setModified(this.driverBundlePath, driverBundlePath);
        this.driverBundlePath = driverBundlePath;
    }
    public String getInfFilename() { return infFilename; }
    public void setInfFilename(String infFilename) {
        setModified(this.infFilename, infFilename);
        this.infFilename = infFilename;
    }
    public String getPpdFilename() { return ppdFilename; }
    public void setPpdFilename(String ppdFilename) {
        setModified(this.ppdFilename, ppdFilename);
        this.ppdFilename = ppdFilename;
    }
}
