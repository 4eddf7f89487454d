// Stand-in for com.pixplicity.sharp (the Sharp SVG library, not served by the Maven repo): thrown
// when an SVG cannot be read or parsed.
package com.pixplicity.sharp;

public class SvgParseException extends RuntimeException {
    public SvgParseException(String message) {
        super(message);
    }

    public SvgParseException(Throwable cause) {
        super(cause);
    }
}
