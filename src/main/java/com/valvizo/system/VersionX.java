package com.valvizo.system;

import com.valvizo.types.RegExPattern;

import java.io.Serializable;
import java.util.Comparator;
import java.util.regex.Pattern;

/**
 * The class that represents a software application version.
 */
public class VersionX implements Cloneable, Comparator<VersionX>, Comparable<VersionX>, Serializable {

    /**
     * The value must stay fixed for serialized instances to keep reading back into this class.
     */
    private static final long serialVersionUID = -758527733100475880L;

    /**
     * Each part must be a single zero or start with a non-zero digit, so "2.04" is rejected; at
     * most four parts are accepted.
     */
    private static final Pattern PATTERN_VERSION = Pattern.compile("(?:0|[1-9]++\\d*+){1}+(?:\\.(?:0|[1-9]++\\d*+)){0,3}+");

    private int major, minor, revision, build;

    /**
     * Marks a part that was not given; toString still prints it, so new VersionX(3).toString()
     * gives "3.-1.-1.-1".
     */
    private static final int EMPTY = -1;

    private static final String SEPARATOR = ".";

    /** Creates an empty {@code VersionX}. */
    public VersionX() {
        setVersion(EMPTY, EMPTY, EMPTY, EMPTY);
    }

    /**
     * Creates a {@code VersionX} with the given version string.
     * 
     * @param version A string representation of the {@code VersionX} to be created.
     */
    public VersionX(String version) {
        // A valid version string looks like 2.4.6.8 but not 2.04.06.0008.
        if (PATTERN_VERSION.matcher(version).matches()) {
            // Splits the version string from left (start) to right (end) and ignores extra sequences.
            String[] sequence = RegExPattern.PATTERN_DOT.split(version, 4);
            // A string that fails the pattern leaves all four parts at zero, not EMPTY, since no
            // setter runs.
            switch (sequence.length) {
                case 0: {
                    break;
                }
                case 1: {
                    // VersionX(m);
                    setVersion(Integer.parseInt(sequence[0]), EMPTY, EMPTY, EMPTY);
                    break;
                }
                case 2: {
                    // VersionX(m, n);
                    setVersion(Integer.parseInt(sequence[0]), Integer.parseInt(sequence[1]), EMPTY, EMPTY);
                    break;
                }
                case 3: {
                    // VersionX(m, n, r);
                    setVersion(Integer.parseInt(sequence[0]), Integer.parseInt(sequence[1]), Integer
                            .parseInt(sequence[2]), EMPTY);
                    break;
                }
                // The split limit is 4, so a fourth part is the most this branch ever sees.
                default: {
                    // VersionX(m, n, r, b);
                    setVersion(Integer.parseInt(sequence[0]), Integer.parseInt(sequence[1]), Integer
                            .parseInt(sequence[2]), Integer.parseInt(sequence[3]));
                }
            }
        }
    }

    public VersionX(int major) {
        setVersion(major, EMPTY, EMPTY, EMPTY);
    }

    public VersionX(int major, int minor) {
        setVersion(major, minor, EMPTY, EMPTY);
    }

    public VersionX(int major, int minor, int revision) {
        setVersion(major, minor, revision, EMPTY);
    }

    public VersionX(int major, int minor, int revision, int build) {
        setVersion(major, minor, revision, build);
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public int getRevision() {
        return revision;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public int getBuild() {
        return build;
    }

    public void setBuild(int build) {
        this.build = build;
    }

    /**
     * Values are stored as given with no range check; negative parts and EMPTY compare like any
     * other int.
     */
    public void setVersion(int major, int minor, int revision, int build) {
        this.major = major;
        this.minor = minor;
        this.revision = revision;
        this.build = build;
    }

    /**
     * Returns the comparison value between two {@code VersionX} objects. It may be one of the following integer results.
     * <ul>
     * <li>Returns {@code -1} if the first {@code VersionX} object is less than the second one.</li>
     * <li>Returns {@code 0} if the first {@code VersionX} object is equivalent to the second one.</li>
     * <li>Returns {@code 1} if the first {@code VersionX} object is greater than the second one.</li>
     * </ul>
     * 
     * @throws NullPointerException if either {@code VersionX} is a null reference.
     */
    @Override
    public int compare(VersionX version1, VersionX version2) throws NullPointerException, ClassCastException {
        if (version1 == null) {
            throw new NullPointerException();
        } else if (version2 == null) {
            throw new NullPointerException();
        } else {
            return version1.compareTo(version2);
        }
    }

    @Override
    public int compareTo(VersionX version) throws NullPointerException, ClassCastException {
        if (version == null) {
            throw new NullPointerException();
        }
        // Order comes from lessThan and equals, so compareTo returns 0 exactly when all four parts
        // match.
        if (lessThan(version)) {
            return -1;
        }
        if (this.equals(version)) {
            return 0;
        }
        return 1;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        // The class check keeps subclasses from being equal to a plain VersionX.
        return obj != null && getClass() == obj.getClass() && equals((VersionX) obj);
    }

    public boolean equals(VersionX version) {
        // Inside an instance method this is never null, so only the null argument branch and the
        // field checks can matter.
        if (version == null && this != null) {
            return false;
        } else if (version != null && this == null) {
            return false;
        } else if (version != null && this != null) {
            if (major != version.major) {
                return false;
            } else if (minor != version.minor) {
                return false;
            } else if (revision != version.revision) {
                return false;
            } else if (build != version.build) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Summing the parts means 1.2 and 2.1 share a hash; it still agrees with equals.
        int hash = 31;
        hash += major;
        hash += minor;
        hash += revision;
        hash += build;
        return hash;
    }

    /**
     * Compares two version objects. Returns {@code true} if the current version is less than the specified one.
     * 
     * @param version An instance of {@code VersionX} referenced for comparison.
     * @return Returns {@code true} if the current version is less than the specified one.
     */
    public boolean lessThan(VersionX version) {
        // A null argument makes this version count as less than it, while greaterThan returns
        // false for null.
        if (version == null && this != null) {
            return true;
        } else if (version != null && this == null) {
            return false;
        } else if (version != null && this != null) {
            // Parts are compared in order major, minor, revision, build; the first difference
            // decides, so 1.10 is greater than 1.9.
            if (major != version.major) {
                return major < version.major;
            } else if (minor != version.minor) {
                return minor < version.minor;
            } else if (revision != version.revision) {
                return revision < version.revision;
            } else if (build != version.build) {
                return build < version.build;
            }
        }
        return false;
    }

    /**
     * Compares two version objects. Returns {@code true} if the current version is greater than the specified one.
     * 
     * @param version An instance of {@code VersionX} referenced for comparison.
     * @return Returns {@code true} if the current version is greater than the specified one.
     */
    public boolean greaterThan(VersionX version) {
        if (version == null && this != null) {
            return false;
        } else if (version != null && this == null) {
            return true;
        } else if (version != null && this != null) {
            if (major != version.major) {
                return major > version.major;
            } else if (minor != version.minor) {
                return minor > version.minor;
            } else if (revision != version.revision) {
                return revision > version.revision;
            } else if (build != version.build) {
                return build > version.build;
            }
        }
        return false;
    }

    /** Returns the representative form of the version information. */
    @Override
    public String toString() {
        return toString(4);
    }

    /**
     * Returns the representative form of the version information. It truncates the sequences that hold version information
     * from tail to begin.
     * 
     * @param sequences The number of sequences to be preserved for string representation.
     */
    public String toString(int sequences) {
        StringBuilder builder = new StringBuilder();
        // Any count above 3, and any negative count, falls to the default and prints all four
        // parts.
        switch (sequences) {
            case 0: {
                break;
            }
            case 1: {
                // m
                builder.append(Integer.toString(major));
                break;
            }
            case 2: {
                // m.n
                builder.append(Integer.toString(major));
                builder.append(SEPARATOR);
                builder.append(Integer.toString(minor));
                break;
            }
            case 3: {
                // m.n.r
                builder.append(Integer.toString(major));
                builder.append(SEPARATOR);
                builder.append(Integer.toString(minor));
                builder.append(SEPARATOR);
                builder.append(Integer.toString(revision));
                break;
            }
            default: {
                // m.n.r.b
                builder.append(Integer.toString(major));
                builder.append(SEPARATOR);
                builder.append(Integer.toString(minor));
                builder.append(SEPARATOR);
                builder.append(Integer.toString(revision));
                builder.append(SEPARATOR);
                builder.append(Integer.toString(build));
            }
        }
        return builder.toString();
    }
}
