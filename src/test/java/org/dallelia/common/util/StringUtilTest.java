package org.dallelia.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

class StringUtilTest {

    @Test
    void escapeCaseAndLayout() {
        assertEquals("a:b", StringUtil.unescape("a\\:b"));
        assertEquals("max-size", StringUtil.toHyphenCase("maxSize"));
        assertEquals("subcommand-arg-parser", StringUtil.toHyphenCase("SubcommandArgParser"));
        assertEquals("user_name", StringUtil.toSnakeCase("userName"));
        assertEquals("userService", StringUtil.toCapitalLowerCase("UserService"));
        assertEquals("add      ", StringUtil.paddingRight("add", 9));
        assertEquals("address", StringUtil.paddingRight("address", 3));
        assertNull(StringUtil.toString(null));
        StringBuilder sb = new StringBuilder();
        StringUtil.remove("a\r\nb", sb, new char[]{'\r', '\n'});
        assertEquals("ab", sb.toString());
    }

    @Test
    void escapeIsJsonBodyAndUnescapeInvertsIt() throws Exception {
        String raw = "q\"s'\\ \n\r\t\b\f\u0001\u001f é";
        StringBuilder body = new StringBuilder();
        StringUtil.escape(raw, '"', body);
        assertEquals(raw, new ObjectMapper().readValue('"' + body.toString() + '"', String.class));
        assertEquals(raw, StringUtil.unescape(body.toString()));

        assertEquals("it\\'s \\\"x\\\"", StringUtil.escape("it's \"x\"", "'\""));
        assertEquals("a\\,b", StringUtil.escape("a,b", new char[]{','}));
        // a u-escape needs four hex digits, a lone trailing backslash is kept
        assertEquals("\u00e9 uzz x\\", StringUtil.unescape("\\u00e9 \\uzz x\\"));
    }
}
