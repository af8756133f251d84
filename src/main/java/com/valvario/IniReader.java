/*
 * Parses INI-style text from a UTF-8 stream into global properties and per-section Properties,
 * reading 4096-char chunks through one character state machine. Characters gather in a buffer: '='
 * or ':' closes the key, a line break commits the trimmed value under the current section (or
 * globally before any header), and '[' ... ']' opens a new section. Escape and comment states live
 * outside the chunk loop together with the buffer, so they carry across chunk boundaries. The
 * setters fill the same maps that getSectionProperty reads.
 */
package com.valvario;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class IniReader {

    private Properties globalProperties = new Properties();
    private Map<String, Properties> sections = new HashMap<String, Properties>();

    enum ParseState {
        NORMAL,     // normal case
        ESCAPE,     // escape mode: parse \r, \n ... in value text
        ESC_CRNL,   // escape return: parse \r\n in value text
        COMMENT,    // comment starting from char # or ;
    }

    public void load(InputStream in) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(in, "utf-8"));
        
        char[] buf = new char[4096];

        // A read of -1 ends the loop, and a short read only processes the chars it returned.
        int readed = r.read(buf, 0, 4096);

        char curr;

        ParseState state = ParseState.NORMAL;
        StringBuilder buffer = new StringBuilder();

        String section = null;
        String key = null;

        boolean headline = false;

        while (readed >= 0) {

            for (int i = 0; i < readed; ++i) {

                curr = buf[i];

                // A comment runs to the line end. The break character then falls through, so it
                // still commits the value gathered before the comment, e.g. "a=b # note" stores
                // a=b.
                if (state == ParseState.COMMENT) {
                    if ((curr != '\r') && (curr != '\n')) {
                        continue;
                    }
                    state = ParseState.NORMAL;
                }

                // The escaped character is appended as it stands, so a backslash before a line
                // break carries the value on to the next line. After an escaped \r, ESC_CRNL lets
                // the following \n join too.
                if (state == ParseState.ESCAPE) {
                    buffer.append(curr);
                    if (curr == '\r') {
                        state = ParseState.ESC_CRNL;
                    }
                    else {
                        state = ParseState.NORMAL;
                    }
                }
                else {
                    switch (curr) {
                        case '\r':
                        case '\n': {
                            if ((state == ParseState.ESC_CRNL) && (curr == '\n')) {
                                buffer.append(curr);
                                state = ParseState.NORMAL;
                            }
                            else {
                                // A line with no key separator, or with nothing after it, stores
                                // nothing. The key is cleared either way, so each line starts
                                // fresh.
                                if (buffer.length() > 0) {
                                    String value = buffer.toString().trim();
                                    buffer = new StringBuilder();
                                    if (key != null)  {
                                        if (section == null) {
                                            setGlobalProperty(key, value);
                                        }
                                        else {
                                            setSectionProperty(section, key, value);
                                        }
                                    }
                                }

                                key = null;
                            }
                            break;
                        }
                        case '[': {
                            // Any text before '[' on the line is discarded, and the header text
                            // becomes the section name at ']'.
                            buffer = new StringBuilder();
                            headline = true;
                            break;
                        }

                        case '\\': {
                            state = ParseState.ESCAPE;
                            break;
                        }
                        case '#': {
                            state = ParseState.COMMENT;
                            break;
                        }
                        case ';': {
                            state = ParseState.COMMENT;
                            break;
                        }
                        case '=':
                        case ':': {
                            // Only the first separator splits: "a=b:c" gives key a and value b:c.
                            if (key == null) {
                                key = buffer.toString().trim();
                                buffer = new StringBuilder();
                            }
                            else {
                                buffer.append(curr);
                            }
                            break;
                        }
                        case ']': {
                            if (headline) {
                                section = buffer.toString().trim();
                                buffer = new StringBuilder();
                                // Redeclaring a section replaces its earlier Properties, so values
                                // set under the first header are lost.
                                sections.put(section, new Properties());
                                headline = false;
                            }
                            else {
                                buffer.append(curr);
                            }
                            break;
                        }

                        default: {
                            buffer.append(curr);
                        }
                    }
                }
            }

            readed = r.read(buf, 0, 4096);
        }


        // Commits a final line that has no trailing break.
        if (buffer.length() > 0) {
            String value = buffer.toString().trim();
            if (key != null)  {
                if (section == null) {
                    setGlobalProperty(key, value);
                }
                else {
                    setSectionProperty(section, key, value);
                }
            }
        }

    }

    public void setGlobalProperty(String key, String value) {
        globalProperties.setProperty(key, value);
    }

    /**
     * Returns null for an unknown section or key.
     */
    public String getSectionProperty(String section, String key) {
        Properties props = sections.get(section);
        return props == null ? null : props.getProperty(key);
    }

    public void setSectionProperty(String section, String key, String value) {
        // Creates the section on first use, so values can be set without a header having been
        // parsed.
        Properties props = sections.get(section);
        if (props == null) {
            props = new Properties();
            sections.put(section, props);
        }
        props.setProperty(key, value);
    }
}
