/*
 * Holds a fixed catalogue of file names, each tagged with a ValviZoStoreFileType of Bin or Lib and
 * sorted into eight component lists: bootstrap, core, shared, connector driver, page count driver,
 * agent, station and node. The static initializer fills every list once, when the class is first
 * initialized, and nothing in the class adds or removes entries afterwards. Each public getter
 * copies one list into a new ArrayList and wraps it read-only, so callers see the entries in the
 * order they were added and cannot change the shared lists. The lists are independent of each
 * other, and a few names appear in more than one of them.
 */
package com.valvizo.node.goprintfile;

import com.valvizo.types.ValviZoStoreFileType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Class ValviZoFileStore.
 */
public class ValviZoFileStore
{
    /** The bootstrap files. */
    private static final List<ValviZoStoreFile> BootstrapFiles = new ArrayList<>();
    
    /** The core files. */
    private static final List<ValviZoStoreFile> CoreFiles = new ArrayList<>();
    
    /** The shared files. */
    private static final List<ValviZoStoreFile> SharedFiles = new ArrayList<>();
    
    /** The connector driver files. */
    private static final List<ValviZoStoreFile> ConnectorDriverFiles = new ArrayList<>();
    
    /** The page count driver files. */
    private static final List<ValviZoStoreFile> PageCountDriverFiles = new ArrayList<>();
    
    /** The agent files. */
    private static final List<ValviZoStoreFile> AgentFiles = new ArrayList<>();
    
    /** The station files. */
    private static final List<ValviZoStoreFile> StationFiles = new ArrayList<>();
    
    /** The node files. */
    private static final List<ValviZoStoreFile> NodeFiles = new ArrayList<>();
    
    /*
     * Set up file list for each "logical" component
     */
    static
    {
        /**
         * BOOTSTRAP FILES
         */
        // valvizo-bootstrap
        BootstrapFiles.add(new ValviZoStoreFile("valvizo-bootstrap3.jar", ValviZoStoreFileType.Lib));
        // The type is set for each entry rather than worked out from the name: manifest-bin.log is
        // Bin while manifest-lib.log is Lib, although both end in .log.
        BootstrapFiles.add(new ValviZoStoreFile("manifest-bin.log", ValviZoStoreFileType.Bin));
        BootstrapFiles.add(new ValviZoStoreFile("manifest-lib.log", ValviZoStoreFileType.Lib));
        // bootstrap\bin
        BootstrapFiles.add(new ValviZoStoreFile("wrapper-common.conf", ValviZoStoreFileType.Bin));
        // Every entry under the bin comment is tagged Bin and the single entry under the lib
        // comment is tagged Lib, so the type follows the grouping rather than the extension.
        // Counting from valvizo-bootstrap3.jar through wrapper.jar gives 3 + 6 + 1 = 10 bootstrap
        // entries.
        BootstrapFiles.add(new ValviZoStoreFile("wrapper-license.conf", ValviZoStoreFileType.Bin));
        BootstrapFiles.add(new ValviZoStoreFile("wrapper-ntservice.conf", ValviZoStoreFileType.Bin));
        BootstrapFiles.add(new ValviZoStoreFile("wrapper-windows-x86-64.dll", ValviZoStoreFileType.Bin));
        BootstrapFiles.add(new ValviZoStoreFile("wrapper-windows-x86-64.exe", ValviZoStoreFileType.Bin));
        BootstrapFiles.add(new ValviZoStoreFile("wrapper.exe", ValviZoStoreFileType.Bin));
        // bootstrap\lib
        BootstrapFiles.add(new ValviZoStoreFile("wrapper.jar", ValviZoStoreFileType.Lib));
    
        /**
         * CORE FILES
         */
        // valvizo-core
        CoreFiles.add(new ValviZoStoreFile("valvizo-core.jar", ValviZoStoreFileType.Lib));
        // Core entries stay in the order they are added here, and getCoreFiles returns them in
        // that same order. Each name is a literal string that includes its version, and nothing in
        // this class derives or checks it.
        CoreFiles.add(new ValviZoStoreFile("log4j-1.2.17.jar", ValviZoStoreFileType.Lib));
        CoreFiles.add(new ValviZoStoreFile("xmlrpc-1.1.jar", ValviZoStoreFileType.Lib));
        // coreLib-jetty-9.4.44
        CoreFiles.add(new ValviZoStoreFile("bcmail-jdk15on-154.jar", ValviZoStoreFileType.Lib));
        // The three jars in this run share the same jdk15on-154 suffix. They sit under the jetty
        // group comment, although that comment names a different version.
        CoreFiles.add(new ValviZoStoreFile("bcpkix-jdk15on-154.jar", ValviZoStoreFileType.Lib));
        CoreFiles.add(new ValviZoStoreFile("bcprov-jdk15on-154.jar", ValviZoStoreFileType.Lib));
        CoreFiles.add(new ValviZoStoreFile("asm-3.1.jar", ValviZoStoreFileType.Lib));
        CoreFiles.add(new ValviZoStoreFile("jackson-core-asl-1.9.2.jar", ValviZoStoreFileType.Lib));
        // The Jersey jars from asm-3.1.jar through mimepull-1.9.3.jar are listed again, with the
        // same names, in StationFiles. A caller that concatenates the core and station lists
        // therefore gets each of those ten names twice unless it removes duplicates.
        CoreFiles.add(new ValviZoStoreFile("jersey-client-1.18.jar", ValviZoStoreFileType.Lib));
        CoreFiles.add(new ValviZoStoreFile("jersey-core-1.18.jar", ValviZoStoreFileType.Lib));
        CoreFiles.add(new ValviZoStoreFile("jersey-json-1.18.jar", ValviZoStoreFileType.Lib));
        CoreFiles.add(new ValviZoStoreFile("jersey-multipart-1.18.jar", ValviZoStoreFileType.Lib));
        CoreFiles.add(new ValviZoStoreFile("jersey-server-1.18.jar", ValviZoStoreFileType.Lib));
        CoreFiles.add(new ValviZoStoreFile("jersey-servlet-1.18.jar", ValviZoStoreFileType.Lib));
        CoreFiles.add(new ValviZoStoreFile("jsr311-api-1.1.1.jar", ValviZoStoreFileType.Lib));
        CoreFiles.add(new ValviZoStoreFile("mimepull-1.9.3.jar", ValviZoStoreFileType.Lib));
        // All jetty-* entries carry the same 9.4.44.v20210927 suffix named in the group comment
        // above, so a version change means editing each of these strings.
        CoreFiles.add(new ValviZoStoreFile("jetty-continuation-9.4.44.v20210927.jar", ValviZoStoreFileType.Lib));
        CoreFiles.add(new ValviZoStoreFile("jetty-http-9.4.44.v20210927.jar", ValviZoStoreFileType.Lib));
        CoreFiles.add(new ValviZoStoreFile("jetty-io-9.4.44.v20210927.jar", ValviZoStoreFileType.Lib));
        CoreFiles.add(new ValviZoStoreFile("jetty-security-9.4.44.v20210927.jar", ValviZoStoreFileType.Lib));
        CoreFiles.add(new ValviZoStoreFile("jetty-server-9.4.44.v20210927.jar", ValviZoStoreFileType.Lib));
        CoreFiles.add(new ValviZoStoreFile("jetty-servlet-9.4.44.v20210927.jar", ValviZoStoreFileType.Lib));  
        CoreFiles.add(new ValviZoStoreFile("jetty-servlets-9.4.44.v20210927.jar", ValviZoStoreFileType.Lib));
        CoreFiles.add(new ValviZoStoreFile("jetty-util-9.4.44.v20210927.jar", ValviZoStoreFileType.Lib)); 
        CoreFiles.add(new ValviZoStoreFile("jetty-webapp-9.4.44.v20210927.jar", ValviZoStoreFileType.Lib)); 
        CoreFiles.add(new ValviZoStoreFile("jetty-xml-9.4.44.v20210927.jar", ValviZoStoreFileType.Lib));
        // jsp
        CoreFiles.add(new ValviZoStoreFile("com.sun.el-2.2.0.v201108011116.jar", ValviZoStoreFileType.Lib));
        // The JSP group mixes several version stamps, each kept exactly as written in the file
        // name.
        CoreFiles.add(new ValviZoStoreFile("javax.el-2.2.0.v201108011116.jar", ValviZoStoreFileType.Lib));
        CoreFiles.add(new ValviZoStoreFile("javax.servlet.jsp-2.2.0.v201112011158.jar", ValviZoStoreFileType.Lib));
        CoreFiles.add(new ValviZoStoreFile("org.apache.jasper.glassfish-2.2.2.v201112011158.jar", ValviZoStoreFileType.Lib));
        CoreFiles.add(new ValviZoStoreFile("org.apache.taglibs.standard.glassfish-1.2.0.v201112081803.jar", ValviZoStoreFileType.Lib));
        CoreFiles.add(new ValviZoStoreFile("org.eclipse.jdt.core-3.8.2.v20130121.jar", ValviZoStoreFileType.Lib));
        CoreFiles.add(new ValviZoStoreFile("servlet-api-3.1.jar", ValviZoStoreFileType.Lib));
        // jstl-1.2
        CoreFiles.add(new ValviZoStoreFile("javax.servlet.jsp.jstl-1.2.0.v201105211821.jar", ValviZoStoreFileType.Lib));
        // This JSTL group ends with an apache-jsp jar that carries the jetty version suffix, not
        // the JSTL one.
        CoreFiles.add(new ValviZoStoreFile("org.apache.taglibs.taglibs-standard-spec-1.2.5.jar", ValviZoStoreFileType.Lib));
        CoreFiles.add(new ValviZoStoreFile("org.apache.taglibs.taglibs-standard-impl-1.2.5.jar", ValviZoStoreFileType.Lib));
        CoreFiles.add(new ValviZoStoreFile("org.eclipse.jetty.apache-jsp-9.4.44.v20210927.jar", ValviZoStoreFileType.Lib));
        // coreLib-slf4j-1.7.9
        CoreFiles.add(new ValviZoStoreFile("jul-to-slf4j-1.7.9.jar", ValviZoStoreFileType.Lib));
        // These SLF4J entries close the core list, so they come last in the list that getCoreFiles
        // returns.
        CoreFiles.add(new ValviZoStoreFile("slf4j-api-1.7.9.jar", ValviZoStoreFileType.Lib));
        CoreFiles.add(new ValviZoStoreFile("slf4j-log4j12-1.7.9.jar", ValviZoStoreFileType.Lib));
    
        /**
         * SHARED FILES
         */
        // valvizo-shared
        SharedFiles.add(new ValviZoStoreFile("valvizo-shared.jar", ValviZoStoreFileType.Lib));
        // shared-snmp4j-1.11.5
        SharedFiles.add(new ValviZoStoreFile("snmp4j-1.11.5.jar", ValviZoStoreFileType.Lib));
        // pdfbox-app-3.0.0.jar also appears in PageCountDriverFiles. The two entries are separate
        // ValviZoStoreFile instances with equal name and type, and the shared list holds 3 entries
        // in total.
        SharedFiles.add(new ValviZoStoreFile("pdfbox-app-3.0.0.jar", ValviZoStoreFileType.Lib));
    
        /**
         * CONNECTORDRIVER FILES
         */
        // connector-driver
        ConnectorDriverFiles.add(new ValviZoStoreFile("CardReader.dll", ValviZoStoreFileType.Bin));
        // In the connector driver list the .dll files are tagged Bin and the .jar files Lib. The
        // order here mixes the two types and is kept in the list that the getter returns.
        ConnectorDriverFiles.add(new ValviZoStoreFile("ivCard.dll", ValviZoStoreFileType.Bin));
        ConnectorDriverFiles.add(new ValviZoStoreFile("ivComm.dll", ValviZoStoreFileType.Bin));
        ConnectorDriverFiles.add(new ValviZoStoreFile("Ivertex.dll", ValviZoStoreFileType.Bin));
        ConnectorDriverFiles.add(new ValviZoStoreFile("valvizo-connectordriver-bin.jar", ValviZoStoreFileType.Lib));
        ConnectorDriverFiles.add(new ValviZoStoreFile("valvizo-connectordriver-res.jar", ValviZoStoreFileType.Lib));
        ConnectorDriverFiles.add(new ValviZoStoreFile("valvizo-connectordriver.jar", ValviZoStoreFileType.Lib));
        // This DLL is added after the three connector driver jars, so in the returned list it
        // follows them rather than the other DLLs.
        ConnectorDriverFiles.add(new ValviZoStoreFile("xerces-c_1_7_0.dll", ValviZoStoreFileType.Bin));
        // Lib-j2ssh-0.2.9
        ConnectorDriverFiles.add(new ValviZoStoreFile("j2ssh-core-0.2.9.jar", ValviZoStoreFileType.Lib));
        // Lib-js1
        ConnectorDriverFiles.add(new ValviZoStoreFile("njclv2.jar", ValviZoStoreFileType.Lib));
        // Lib-rxtx
        ConnectorDriverFiles.add(new ValviZoStoreFile("librxtxSerial-linux-x86-32.so", ValviZoStoreFileType.Bin));
        // Serial libraries for every listed platform and word size are registered together.
        // Nothing in this class filters by operating system, so getConnectorDriverFiles returns
        // all of them on any host.
        ConnectorDriverFiles.add(new ValviZoStoreFile("librxtxSerial-linux-x86-64.so", ValviZoStoreFileType.Bin));
        ConnectorDriverFiles.add(new ValviZoStoreFile("librxtxSerial-mac-universal.jnilib", ValviZoStoreFileType.Bin));
        ConnectorDriverFiles.add(new ValviZoStoreFile("librxtxSerial-solaris-sparc-32.so", ValviZoStoreFileType.Bin));
        ConnectorDriverFiles.add(new ValviZoStoreFile("rxtxSerial-x86-32.dll", ValviZoStoreFileType.Bin));
        ConnectorDriverFiles.add(new ValviZoStoreFile("rxtxSerial-x86-64.dll", ValviZoStoreFileType.Bin));
        // RXTXcomm.jar is the one Lib entry in the rxtx group; the six native libraries before it
        // are Bin.
        ConnectorDriverFiles.add(new ValviZoStoreFile("RXTXcomm.jar", ValviZoStoreFileType.Lib));
        // sample files
        ConnectorDriverFiles.add(new ValviZoStoreFile("defaultSVM.pdf", ValviZoStoreFileType.Bin));    
    
        /**
         * PAGECOUNTDRIVER FILES
         */
        // pagecount-driver
        PageCountDriverFiles.add(new ValviZoStoreFile("valvizo-pagecountdriver.jar", ValviZoStoreFileType.Lib));
        // Lib-commons-compress-1.5
        PageCountDriverFiles.add(new ValviZoStoreFile("commons-compress-1.5.jar", ValviZoStoreFileType.Lib));
        // Lib-commons-io-1.3.1
        PageCountDriverFiles.add(new ValviZoStoreFile("commons-io-1.3.1.jar", ValviZoStoreFileType.Lib));
        // Lib-direct_print-1.0
        PageCountDriverFiles.add(new ValviZoStoreFile("direct_print-1.0.jar", ValviZoStoreFileType.Lib));
        // Lib-ghost4j-1.0.1
        PageCountDriverFiles.add(new ValviZoStoreFile("ghost4j-1.0.1.jar", ValviZoStoreFileType.Lib));
        // Lib-ImageToPDF
        PageCountDriverFiles.add(new ValviZoStoreFile("ImageToPDF-1.0.jar", ValviZoStoreFileType.Lib));
        // Lib-iText-2.1.7
        PageCountDriverFiles.add(new ValviZoStoreFile("iText-2.1.7.jar", ValviZoStoreFileType.Lib));
        // Lib-iTextPDF-5.5.9
        PageCountDriverFiles.add(new ValviZoStoreFile("itextpdf-5.5.9.jar", ValviZoStoreFileType.Lib));
        // Lib-javaaxp-0.2.0
        PageCountDriverFiles.add(new ValviZoStoreFile("javaaxp.xps_core_0.2.0.jar", ValviZoStoreFileType.Lib));
        // Lib-jna-4.1.0
        PageCountDriverFiles.add(new ValviZoStoreFile("jna-4.1.0.jar", ValviZoStoreFileType.Lib));
        // Lib-PDFBox-3.0.0
        PageCountDriverFiles.add(new ValviZoStoreFile("pdfbox-app-3.0.0.jar", ValviZoStoreFileType.Lib));
        // Lib-tika-core-1.18
        PageCountDriverFiles.add(new ValviZoStoreFile("tika-core-1.18.jar", ValviZoStoreFileType.Lib));
        // Lib-xmlgraphics-commons-1.4
        PageCountDriverFiles.add(new ValviZoStoreFile("xmlgraphics-commons-1.4.jar", ValviZoStoreFileType.Lib));
        
        /**
         * AGENT FILES
         */
        // Agent
        AgentFiles.add(new ValviZoStoreFile("agent-station.conf", ValviZoStoreFileType.Bin));
        // The 32-bit and 64-bit agent DLLs are both listed, and choosing between them is left to
        // whatever reads the list.
        AgentFiles.add(new ValviZoStoreFile("Agent-x86-32.dll", ValviZoStoreFileType.Bin));
        AgentFiles.add(new ValviZoStoreFile("Agent-x86-64.dll", ValviZoStoreFileType.Bin));
        AgentFiles.add(new ValviZoStoreFile("spool.exe", ValviZoStoreFileType.Bin));
        AgentFiles.add(new ValviZoStoreFile("agent.conf", ValviZoStoreFileType.Bin));
        AgentFiles.add(new ValviZoStoreFile("agent+station.sh", ValviZoStoreFileType.Bin));
        // The names valvizo-backend and valvizo-notify have no extension, and they are tagged Bin
        // like the scripts and executables around them.
        AgentFiles.add(new ValviZoStoreFile("valvizo-backend", ValviZoStoreFileType.Bin));
        AgentFiles.add(new ValviZoStoreFile("valvizo-notify", ValviZoStoreFileType.Bin));
        AgentFiles.add(new ValviZoStoreFile("valvizo-agent.jar", ValviZoStoreFileType.Lib));
        // The .rb scripts are tagged Lib, unlike the .sh script and .conf files above, which are
        // Bin.
        AgentFiles.add(new ValviZoStoreFile("gpconfig.rb", ValviZoStoreFileType.Lib));
        AgentFiles.add(new ValviZoStoreFile("gpcupsbackend.rb", ValviZoStoreFileType.Lib));
        AgentFiles.add(new ValviZoStoreFile("gpcupsconfig.rb", ValviZoStoreFileType.Lib));
        AgentFiles.add(new ValviZoStoreFile("gpcupslogger.rb", ValviZoStoreFileType.Lib));
        AgentFiles.add(new ValviZoStoreFile("gpcupsnotify.rb", ValviZoStoreFileType.Lib));
    
        // OfficeToPDF.exe still belongs to AgentFiles despite the blank line above it, and it is
        // the last of the agent's 16 entries in insertion order.
        AgentFiles.add(new ValviZoStoreFile("OfficeToPDF.exe", ValviZoStoreFileType.Bin));
    
        /**
         * STATION FILES
         */
        // Station
        StationFiles.add(new ValviZoStoreFile("combo.conf", ValviZoStoreFileType.Bin));
        // The station list begins with ten of its own files, followed by a block of ten Jersey
        // jars, for 20 entries in all.
        StationFiles.add(new ValviZoStoreFile("goprintairport", ValviZoStoreFileType.Bin));
        StationFiles.add(new ValviZoStoreFile("ShellOptions.exe", ValviZoStoreFileType.Bin));
        StationFiles.add(new ValviZoStoreFile("station.conf", ValviZoStoreFileType.Bin));
        StationFiles.add(new ValviZoStoreFile("Station.exe", ValviZoStoreFileType.Bin));
        StationFiles.add(new ValviZoStoreFile("station.png", ValviZoStoreFileType.Bin));
        StationFiles.add(new ValviZoStoreFile("station.sh", ValviZoStoreFileType.Bin));
        StationFiles.add(new ValviZoStoreFile("valvizo-station-res.jar", ValviZoStoreFileType.Lib));
        StationFiles.add(new ValviZoStoreFile("valvizo-station.jar", ValviZoStoreFileType.Lib));
        // valvizo-bootstrap3.jar is also the first entry of BootstrapFiles, so the same name is
        // returned by two getters.
        StationFiles.add(new ValviZoStoreFile("valvizo-bootstrap3.jar", ValviZoStoreFileType.Lib));
        /* Jersey Library */
        StationFiles.add(new ValviZoStoreFile("asm-3.1.jar", ValviZoStoreFileType.Lib));
        // This block repeats, in the same order and with the same types, the Jersey run in
        // CoreFiles. Changing a version in one list does not change the other.
        StationFiles.add(new ValviZoStoreFile("jackson-core-asl-1.9.2.jar", ValviZoStoreFileType.Lib));
        StationFiles.add(new ValviZoStoreFile("jersey-client-1.18.jar", ValviZoStoreFileType.Lib));
        StationFiles.add(new ValviZoStoreFile("jersey-core-1.18.jar", ValviZoStoreFileType.Lib));
        StationFiles.add(new ValviZoStoreFile("jersey-json-1.18.jar", ValviZoStoreFileType.Lib));
        StationFiles.add(new ValviZoStoreFile("jersey-multipart-1.18.jar", ValviZoStoreFileType.Lib));
        StationFiles.add(new ValviZoStoreFile("jersey-server-1.18.jar", ValviZoStoreFileType.Lib));
        StationFiles.add(new ValviZoStoreFile("jersey-servlet-1.18.jar", ValviZoStoreFileType.Lib));
        StationFiles.add(new ValviZoStoreFile("jsr311-api-1.1.1.jar", ValviZoStoreFileType.Lib));
        StationFiles.add(new ValviZoStoreFile("mimepull-1.9.3.jar", ValviZoStoreFileType.Lib));
    
        /**
         * NODE FILES
         */
        // Node
        NodeFiles.add(new ValviZoStoreFile("ValviZo-Service.sh", ValviZoStoreFileType.Bin));
        // The 32-bit and 64-bit resource DLLs are both kept, just as in the agent list.
        NodeFiles.add(new ValviZoStoreFile("ValviZoResourceDLL-x86-32.dll", ValviZoStoreFileType.Bin));
        NodeFiles.add(new ValviZoStoreFile("ValviZoResourceDLL-x86-64.dll", ValviZoStoreFileType.Bin));
        NodeFiles.add(new ValviZoStoreFile("setup.sh", ValviZoStoreFileType.Bin));
        NodeFiles.add(new ValviZoStoreFile("SetupNode.exe", ValviZoStoreFileType.Bin));
        NodeFiles.add(new ValviZoStoreFile("Start.exe", ValviZoStoreFileType.Bin));
        NodeFiles.add(new ValviZoStoreFile("start.sh", ValviZoStoreFileType.Bin));
        NodeFiles.add(new ValviZoStoreFile("start_gtx.sh", ValviZoStoreFileType.Bin));
        NodeFiles.add(new ValviZoStoreFile("Stop.exe", ValviZoStoreFileType.Bin));
        // The .war archive is tagged Lib together with the node jars.
        NodeFiles.add(new ValviZoStoreFile("valvizo-node.jar", ValviZoStoreFileType.Lib));
        NodeFiles.add(new ValviZoStoreFile("valvizo-node.war", ValviZoStoreFileType.Lib));
        NodeFiles.add(new ValviZoStoreFile("valvizo-node-res.jar", ValviZoStoreFileType.Lib));
        // JSAP-2.1.jar is the last of the 13 node entries, and the static initializer ends after
        // it.
        NodeFiles.add(new ValviZoStoreFile("JSAP-2.1.jar", ValviZoStoreFileType.Lib));
        
    }
    /**
     * Gets the bootstrap files.
     *
     * @return the bootstrap files
     */
    public static List<ValviZoStoreFile> getBootstrapFiles() {
    	// A new ArrayList is built on every call and then wrapped read-only. Calling add or remove
    	// on the result throws UnsupportedOperationException, and the private static list is never
    	// exposed. Only the list is copied: the elements are the same ValviZoStoreFile instances
    	// that the store holds. For example, the result has 10 entries, starting with
    	// valvizo-bootstrap3.jar.
    	return Collections.unmodifiableList(new ArrayList<ValviZoStoreFile>(BootstrapFiles));
    }
    
    /**
     * Gets the core files.
     *
     * @return the core files
     */
    public static List<ValviZoStoreFile> getCoreFiles() {
    	// Follows the same copy-then-wrap pattern as getBootstrapFiles. Each call allocates a
    	// fresh list, so two calls return equal but distinct objects, and comparing them with ==
    	// is false.
    	return Collections.unmodifiableList(new ArrayList<ValviZoStoreFile>(CoreFiles));
    }
    
    /**
     * Gets the shared files.
     *
     * @return the shared files
     */
    public static List<ValviZoStoreFile> getSharedFiles() {
    	// Returns three entries in insertion order, with valvizo-shared.jar first. Two callers
    	// each receive their own read-only copy.
    	return Collections.unmodifiableList(new ArrayList<ValviZoStoreFile>(SharedFiles));
    }
	
    /**
	 * Gets the connector driver files.
	 *
	 * @return the connector driver files
	 */
	public static List<ValviZoStoreFile> getConnectorDriverFiles() {
		// Every platform's serial libraries are included, because no filtering happens between the
		// static list and the copy.
		return Collections.unmodifiableList(new ArrayList<ValviZoStoreFile>(ConnectorDriverFiles));
	}
    
    /**
     * Gets the page count driver files.
     *
     * @return the page count driver files
     */
    public static List<ValviZoStoreFile> getPageCountDriverFiles() {
    	// The returned copy includes pdfbox-app-3.0.0.jar, which getSharedFiles also returns, so
    	// merging the two results needs duplicate handling by the caller.
    	return Collections.unmodifiableList(new ArrayList<ValviZoStoreFile>(PageCountDriverFiles));
    }
    
    /**
     * Gets the agent files.
     *
     * @return the agent files
     */
    public static List<ValviZoStoreFile> getAgentFiles() {
    	// The result keeps insertion order, so OfficeToPDF.exe is its final element.
    	return Collections.unmodifiableList(new ArrayList<ValviZoStoreFile>(AgentFiles));
    }
    
    /**
     * Gets the station files.
     *
     * @return the station files
     */
    public static List<ValviZoStoreFile> getStationFiles() {
    	// The result holds 20 entries. Ten of them have the same names as CoreFiles entries and
    	// one has the same name as a BootstrapFiles entry.
    	return Collections.unmodifiableList(new ArrayList<ValviZoStoreFile>(StationFiles));
    }
    
    /**
     * Gets the node files.
     *
     * @return the node files
     */
    public static List<ValviZoStoreFile> getNodeFiles() {
    	// Returns a read-only copy of the 13 node entries, starting with ValviZo-Service.sh and
    	// ending with JSAP-2.1.jar.
    	return Collections.unmodifiableList(new ArrayList<ValviZoStoreFile>(NodeFiles));
    }
    
}
