/*
 * Turns a vCard stream into interpreter callbacks. parse reads the whole stream as ISO-8859-1, and
 * unfold joins continuation lines back into logical lines. Each logical line is split at its first
 * colon into a head (an optional group, the name and ';'-separated parameters) and a value.
 * BEGIN:VCARD and END:VCARD lines fire entry events and move a nesting depth. Every other line
 * becomes a VCardProperty, with its value decoded by its encoding and charset, and it reaches the
 * interpreters only while the depth is above zero.
 */
package com.syteza.notes.main.common.share.vcard;

import com.syteza.notes.share.vcard.exception.VCardException;
import com.syteza.notes.share.vcard.exception.VCardInvalidLineException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Parser for vCard 2.1 text (3.0 cards read the same way): folded lines, groups, bare and named
 * parameters, QUOTED-PRINTABLE values in their CHARSET (UTF-8 when none is named), BASE64 values
 * that run on over the following lines, and the backslash escapes of structured values.
 */
public class VCardParser_V21 extends VCardParser {
    /** Properties whose value has parts separated by ';'. */
    private static final List<String> STRUCTURED = Arrays.asList("N", "ADR", "ORG");

    /**
     * Each event goes to these interpreters in the order they were added.
     */
    private final List<VCardInterpreter> mInterpreters = new ArrayList<>();

    @Override
    public void addInterpreter(VCardInterpreter interpreter) {
        mInterpreters.add(interpreter);
    }

    @Override
    public void parse(InputStream is) throws IOException, VCardException {
        // ISO-8859-1 keeps the bytes as they are; each value is decoded in its own charset below.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.ISO_8859_1));
        // The whole input is unfolded in memory before any callback, so a read error is thrown
        // before onVCardStarted is called.
        List<String> lines = unfold(reader);
        for (VCardInterpreter i : mInterpreters) {
            i.onVCardStarted();
        }
        // Counts the BEGIN:VCARD lines that are still open.
        int depth = 0;
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n);
            // Blank lines are skipped rather than rejected.
            if (line.trim().isEmpty()) {
                continue;
            }
            int colon = line.indexOf(':');
            // A non-blank line without a colon aborts the whole parse. BASE64 continuation lines
            // never reach this check, because the BASE64 loop below consumes them.
            if (colon < 0) {
                throw new VCardInvalidLineException("Invalid line: " + line);
            }
            VCardProperty property = new VCardProperty();
            // For example, "item1.TEL;TYPE=CELL,VOICE;PREF:123" gives the head ["item1.TEL",
            // "TYPE=CELL,VOICE", "PREF"]. The group prefix before the last '.' is dropped from the
            // name, leaving TEL.
            String[] head = line.substring(0, colon).split(";");
            String name = head[0];
            property.setName(name.substring(name.lastIndexOf('.') + 1));
            for (int p = 1; p < head.length; p++) {
                int eq = head[p].indexOf('=');
                // A bare parameter is filed under ENCODING when it spells QUOTED-PRINTABLE or
                // BASE64 in any case, and under TYPE otherwise. Either way it keeps its original
                // case.
                if (eq < 0) {
                    String bare = head[p].toUpperCase(Locale.ROOT);
                    boolean encoding = bare.equals("QUOTED-PRINTABLE") || bare.equals("BASE64");
                    property.addParameter(encoding ? "ENCODING" : "TYPE", head[p]);
                } else {
                    // A comma list becomes one parameter entry per value under the same name, so
                    // TYPE=CELL,VOICE adds CELL and then VOICE.
                    for (String value : head[p].substring(eq + 1).split(",")) {
                        property.addParameter(head[p].substring(0, eq), value);
                    }
                }
            }
            String value = line.substring(colon + 1);
            String propName = property.getName();
            // BEGIN and END lines for VCARD only fire entry events. They never become properties.
            if ("BEGIN".equals(propName) && "VCARD".equalsIgnoreCase(value.trim())) {
                depth++;
                for (VCardInterpreter i : mInterpreters) {
                    i.onEntryStarted();
                }
                continue;
            }
            if ("END".equals(propName) && "VCARD".equalsIgnoreCase(value.trim())) {
                // An END without a matching BEGIN can push the depth below zero. Properties then
                // go unreported until enough BEGIN lines bring the depth back above zero.
                depth--;
                for (VCardInterpreter i : mInterpreters) {
                    i.onEntryEnded();
                }
                continue;
            }
            // Only the first ENCODING value is used. "B" is accepted as the vCard 3.0 spelling of
            // BASE64.
            String encoding = first(property.getParameters("ENCODING"));
            if ("BASE64".equalsIgnoreCase(encoding) || "B".equalsIgnoreCase(encoding)) {
                // The data runs on over the lines that follow, up to the next property line.
                StringBuilder data = new StringBuilder(value.trim());
                // A following line joins the data only when it has no colon and is not blank. n is
                // advanced past each joined line, so the main loop does not read it again.
                while (n + 1 < lines.size() && lines.get(n + 1).indexOf(':') < 0
                        && !lines.get(n + 1).trim().isEmpty()) {
                    data.append(lines.get(++n).trim());
                }
                property.setRawValue(data.toString());
                // Binary data is kept only as the raw string, with an empty value list.
                property.setValues(new ArrayList<>());
            } else {
                String charsetName = first(property.getParameters("CHARSET"));
                // A missing or unsupported CHARSET falls back to UTF-8.
                Charset charset = charsetName != null && Charset.isSupported(charsetName)
                        ? Charset.forName(charsetName) : StandardCharsets.UTF_8;
                byte[] bytes = "QUOTED-PRINTABLE".equalsIgnoreCase(encoding)
                        ? decodeQuotedPrintable(value) : value.getBytes(StandardCharsets.ISO_8859_1);
                String decoded = new String(bytes, charset);
                property.setRawValue(decoded);
                // Only N, ADR and ORG are split at ';'. Every other property gets a one-element
                // list, though backslash escapes are still undone in it.
                property.setValues(split(decoded, STRUCTURED.contains(propName)));
            }
            // Properties that appear outside any card are decoded but not reported.
            if (depth > 0) {
                for (VCardInterpreter i : mInterpreters) {
                    i.onPropertyCreated(property);
                }
            }
        }
        for (VCardInterpreter i : mInterpreters) {
            i.onVCardEnded();
        }
    }

    /**
     * Joins folded lines (a line starting with a space or tab continues the one before) and
     * quoted-printable soft line breaks (a line ending in '=').
     */
    private static List<String> unfold(BufferedReader reader) throws IOException {
        // softBreak records whether the last stored line ends in '=' and contains
        // QUOTED-PRINTABLE, which means the next physical line continues it.
        List<String> lines = new ArrayList<>();
        String line;
        boolean softBreak = false;
        while ((line = reader.readLine()) != null) {
            int last = lines.size() - 1;
            if (softBreak && last >= 0) {
                String prev = lines.get(last);
                // The trailing '=' is removed and the next line is appended as it is. For example,
                // "NOTE;QUOTED-PRINTABLE:ab=" followed by "cd" becomes
                // "NOTE;QUOTED-PRINTABLE:abcd".
                lines.set(last, prev.substring(0, prev.length() - 1) + line);
            } else if (last >= 0 && !line.isEmpty() && (line.charAt(0) == ' ' || line.charAt(0) == '\t')) {
                // Only the single leading space or tab is removed; any further whitespace stays
                // part of the line.
                lines.set(last, lines.get(last) + line.substring(1));
            } else {
                lines.add(line);
            }
            String current = lines.get(lines.size() - 1);
            // This is recomputed from the stored line after every merge, so a joined line that
            // still ends in '=' keeps pulling in the next line.
            softBreak = current.endsWith("=") && current.toUpperCase(Locale.ROOT).contains("QUOTED-PRINTABLE");
        }
        return lines;
    }

    private static byte[] decodeQuotedPrintable(String value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // An '=' followed by two hex digits becomes one byte, so "=C3=A9" gives the bytes C3
            // and A9. An '=' without two hex digits after it is written literally.
            if (c == '=' && i + 2 < value.length() && isHex(value.charAt(i + 1)) && isHex(value.charAt(i + 2))) {
                out.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                // Any other char is written as its low byte, which recovers the original byte of
                // the ISO-8859-1 input.
                out.write((byte) c);
            }
        }
        return out.toByteArray();
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    /**
     * Splits a structured value at unescaped ';' and undoes the escapes \; \, \\ and \n.
     */
    private static List<String> split(String value, boolean structured) {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // A backslash escapes the next char: \n or \N becomes a newline, and any other char
            // stands for itself. A lone backslash at the very end is kept as it is.
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                part.append(next == 'n' || next == 'N' ? '\n' : next);
            } else if (c == ';' && structured) {
                parts.add(part.toString());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        parts.add(part.toString());
        return parts;
    }

    private static String first(List<String> values) {
        // Returns null when the parameter is absent or has no values, and the first value
        // otherwise.
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
