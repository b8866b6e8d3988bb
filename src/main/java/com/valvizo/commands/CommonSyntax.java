/*
 * Builds the command-line options that commands share: a verbose switch and flagged host, user and
 * password options, all registered in the constructor on this JSAP parser. Subclasses get these
 * options from this constructor before they register their own parameters. Results are read back
 * by the IDs verbose, host, userId and password.
 */
package com.valvizo.commands;

import com.martiansoftware.jsap.FlaggedOption;
import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPException;
import com.martiansoftware.jsap.Switch;
import com.martiansoftware.jsap.stringparsers.StringStringParser;

public class CommonSyntax extends JSAP {

    /**
     * Constructs the command line options
     * <p>
     * @throws JSAPException if an option cannot be registered
     */
    public CommonSyntax () throws JSAPException {

        // Defaults to false, so the boolean lookup yields false when -v is absent.
        Switch optVerbose = new Switch( "verbose" ).setDefault("false").
                setShortFlag('v').
                setLongFlag("verbose");
        optVerbose.setHelp( "Be verbose and log to the console in addition to a log file." );
        this.registerParameter( optVerbose );

        // The empty default makes an omitted -h yield an empty string, which the caller treats as
        // unset and replaces with a configured hostname.
        FlaggedOption optHost = new FlaggedOption( "host" ).
                setStringParser( StringStringParser.getParser() ).
                setDefault("").
                setRequired( false ).
                setShortFlag('h').
                setLongFlag("host");
        optHost.setHelp("Hostname of a ValviZo GTX server.  Default: value of gtx.hostname= in valvizo.cfg file, or localhost if not specified");
        this.registerParameter( optHost );

        // The ID userId differs from the long flag user, and lookups use the ID.
        FlaggedOption optUser = new FlaggedOption( "userId" ).
                setStringParser( StringStringParser.getParser() ).
                setRequired( false ).
                setShortFlag('u').
                setLongFlag("user");
        optUser.setHelp("User ID of the user account to sign in to.  Required when performing privileges operations from the command line.");
        this.registerParameter( optUser);

        // With no default, an omitted -p or --pass reads back as null.
        FlaggedOption optPass = new FlaggedOption( "password" ).
                setStringParser( StringStringParser.getParser() ).
                setRequired( false ).
                setShortFlag('p').
                setLongFlag("pass");
        optPass.setHelp( "Password of the user account to sign in to." );
        this.registerParameter( optPass );

    }
}
