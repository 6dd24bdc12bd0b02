/*
 * Checks XmlUtil and YamlUtil, which bind XML and YAML through methods named like JsonUtil's,
 * including their typed getters on text and on JsonNode trees. In XML every leaf comes back as
 * text, while YAML keeps numbers and booleans typed.
 */
package org.dallelia.common.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fasterxml.jackson.databind.JsonNode;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class XmlYamlUtilTest {

    public static class P {
        public int id = 1;
        public String name = "z";
        public List<String> tags = List.of("a", "b");
    }

    /**
     * A list is written as a wrapper element named after the field, holding one element of the
     * same name per item.
     */
    private static final String P_XML = "<P><id>1</id><name>z</name><tags><tags>a</tags><tags>b</tags></tags></P>";
    private static final String YAML = "a: 5\nb: true\ns: x\nl: [1, 2]\n";

    @Test
    void bindsXml() {
        // Despite its name, XmlUtil.toJson produces XML.
        assertEquals(P_XML, XmlUtil.toJson(new P()));
        P p = XmlUtil.fromJson(P_XML.replace("<id>1", "<id>2"), P.class);
        assertEquals(2, p.id);
        assertEquals(List.of("a", "b"), p.tags);
        // The leaves come back as strings, so 5 and true are text here.
        assertEquals(Map.of("a", "5", "b", "true", "s", "x"),
                XmlUtil.fromJsonObject("<r><a>5</a><b>true</b><s>x</s></r>"));
        // Truncated XML gives null.
        assertNull(XmlUtil.fromJson("<P><id>", P.class));
    }

    @Test
    void xmlTypedGettersTakeTheirOwnNodeKind() {
        assertEquals("x", XmlUtil.getString("<r><s>x</s></r>", "s"));
        // XML leaves are text, so the non-text getters find nothing
        assertNull(XmlUtil.getBoolean("<r><b>true</b></r>", "b"));
        assertNull(XmlUtil.getInt("<r><a>5</a></r>", "a"));
        // Malformed XML gives null.
        assertNull(XmlUtil.getString("<r", "s"));

        // The JsonNode overloads test node kinds directly, so a tree parsed from JSON has real
        // boolean and number nodes.
        JsonNode tree = JsonUtil.toJsonTree("{\"b\":true,\"n\":1,\"s\":\"x\"}");
        assertEquals(true, XmlUtil.getBoolean(tree, "b"));
        assertNull(XmlUtil.getBoolean(tree, "n"));
        // A number node is not text, so getString gives null.
        assertNull(XmlUtil.getString(tree, "n"));
        assertEquals(1, XmlUtil.getInt(tree, "n"));
    }

    @Test
    void bindsYaml() {
        // YAML scalars keep their types, and the flow list [1, 2] becomes a list of Integers.
        assertEquals(Map.of("a", 5, "b", true, "s", "x", "l", List.of(1, 2)), YamlUtil.fromJsonObject(YAML));
        assertEquals(5, YamlUtil.getInt(YAML, "a"));
        assertEquals(true, YamlUtil.getBoolean(YAML, "b"));
        assertEquals("x", YamlUtil.getString(YAML, "s"));
        // Output starts with the document marker, quotes every string and writes the list in block
        // style.
        assertEquals("---\nid: 1\nname: \"z\"\ntags:\n- \"a\"\n- \"b\"\n", YamlUtil.toJson(new P()));
        assertEquals(List.of("a", "b"), YamlUtil.fromJson(YamlUtil.toJson(new P()), P.class).tags);
        // An unclosed flow list gives null.
        assertNull(YamlUtil.fromJsonObject("a: [1,\n"));
    }
}
