package org.jxmpp.repl;

import org.jxmpp.stringprep.icu4j.Icu4jXmppStringprep;
import org.jxmpp.stringprep.libidn.LibIdnXmppStringprep;

public class JxmppRepl {

    /**
     * Selects ICU4J as the jxmpp stringprep backend.
     */
    public static void useIcu4J() {
        Icu4jXmppStringprep.setup();
    }

    /**
     * Selects LibIDN as the jxmpp stringprep backend.
     */
    public static void useLibidn() {
        LibIdnXmppStringprep.setup();
    }

    // Nothing to set up; the stringprep backend is chosen by calling useIcu4J or useLibidn.
    public static void init() {
    }

}
