/*
 * Produces random sample values for SQL column types as Java numbers, booleans or text, with each
 * generator method tagged by SqlValueRegister listing the type names it serves. Settings such as
 * enableNeg, maxStringLength, maxBinaryLength, maxBitLength and the XML and JSON template lists
 * are read from the SqlValueGenerator given to the constructor, at each call. Composite values
 * reuse the scalar generators: shapes, ranges and addresses are assembled from _int, bool and hex
 * strings. XML and JSON fill a randomly chosen template from the map built by genCtx, and
 * multiranges wrap up to three calls of a range generator. Date and time values are offsets from
 * the current clock.
 */
package org.dallelia.common.sql;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import org.dallelia.common.text.InterpolationUtil;
import org.dallelia.common.util.DateUtil;
import org.dallelia.common.util.NumberUtil;
import org.dallelia.common.util.RandomUtil;
import org.dallelia.common.util.StringUtil;

public class SqlValueGeneratorFns {
    /**
     * Placeholders such as $root, $attr1, $val1, $content1 and $child1 name keys of the map genCtx
     * builds, which holds indices 1 to 100 for each, so templates may use any index in that span.
     */
    final static List<String> DEFAULT_XML_TEMPLATES = Arrays.asList(
            "<$root/>",
            "<$root></$root>",
            "<$root>$content1</$root>",
            "<$root $attr1=$val1>$content1</$root>",
            "<$root $attr1=$val1 $attr2=$val2>" +
            "$content1<$child1>$content2</$child1><$child2/></$root>"
    );

    /**
     * If json() picks the empty entry it returns a bare scalar, such as null, [] or a number,
     * instead of filling a template.
     */
    final static List<String> DEFAULT_JSON_TEMPLATES = Arrays.asList(
            "",
            "{$attr1: $val1}",
            "{$attr1: $val1, $attr2: $val2}",
            "{$attr1: $val1, $attr2: $val2, $attr3: $val3}",
            "[{$attr1: $val1}]",
            "[{$attr1: $val1, $attr2: $val2}, {$attr3: $val3}, $num1, $str1]"
    );

    /**
     * Its settings are read on every call rather than copied, so each value follows the
     * generator's configuration at the moment of the call.
     */
    private final SqlValueGenerator instance;

    @SqlValueRegister({"bool", "boolean"})
    public boolean bool() {
        return Math.random() > .5d;
    }

    @SqlValueRegister({"int", "int2", "int4", "int8", "int16", "int32", "int64",
        "tinyint", "smallint", "mediumint", "integer", "bigint", "largeint",
        "byte", "short", "long"})
    public Integer _int() {
        // The same small range serves every listed width, so the number fits all of them, from
        // tinyint up to int64.
        if (instance.enableNeg) {
            return RandomUtil.randi(-127, 128);
        } else {
            return RandomUtil.randi(0, 128);
        }
    }

    @SqlValueRegister({"uint", "uint8", "uint16", "uint32", "uint64",
        "tinyint unsigned", "smallint unsigned", "mediumint unsigned",
        "int unsigned", "bigint unsigned", "oid", "tid", "xid"})
    public Integer _int_unsigned() {
        // Ignores enableNeg, so values are never negative.
        return RandomUtil.randi(0, 128);
    }

    @SqlValueRegister({"float4", "float8", "float",
        "double", "float32", "float64", "numeric",
        "decimal", "real", "double precision", "bignumeric", "smalldecimal",
        "tinymoney", "smallmoney", "money", "dec", "binary_float", "binary_double",
        "decfloat"})
    public Double _float() {
        if (instance.enableNeg) {
            // Without enableNeg the lower bound moves to zero and the upper bound stays at 100.
            return RandomUtil.rand(-1e2, 1e2);
        } else {
            return RandomUtil.rand(0.0, 1e2);
        }
    }

    @SqlValueRegister({"float unsigned", "double unsigned",
        "decimal unsigned", "real unsigned"})
    public Double _float_unsigned() {
        return RandomUtil.rand(0.0, 1e2);
    }

    @SqlValueRegister({"string", "char", "varchar", "character",
            "nchar", "nvarchar", "text", "tinytext", "shorttext",
            "mediumtext", "longtext",
            "character varying", "national char", "national varchar",
            "name", "tsvector", "tsquery", "bpchar", "sysname",
            "clob", "nclob", "tinyclob", "mediumclob", "longclob", "dbclob",
        "fixedstring", "long varchar", "varchar2", "nvarchar2", "varchar for bit data"})
    public String string() {
        // The lower bound of 1 keeps the length positive, so the text is never empty, and
        // maxStringLength caps it.
        return RandomUtil.choose36(
                RandomUtil.randi(1, instance.maxStringLength + 1));
    }

    @SqlValueRegister({"binary", "varbinary", "bytes", "raw", "long raw",
        "tinyblob", "blob", "mediumblob", "longblob", "bytea"})
    public String binary() {
        // Binary columns get the same kind of text as string(), only with maxBinaryLength as the
        // cap.
        return RandomUtil.choose36(
                RandomUtil.randi(1, instance.maxBinaryLength + 1));
    }

    @SqlValueRegister({"bit", "bit varying", "varbit"})
    public String bit() {
        // Builds a bit string made only of the characters 0 and 1, with at least one character.
        return RandomUtil.choose(
                RandomUtil.randi(1, instance.maxBitLength + 1),
                "01");
    }

    @SqlValueRegister("uuid")
    public String uuid() {
        return UUID.randomUUID().toString();
    }

    @SqlValueRegister("xml")
    public String xml() {
        // The whole context is generated even when the chosen template uses only a few keys.
        return InterpolationUtil.format(
                RandomUtil.chooseOne(instance.xmlTemplates), genCtx(false));
    }

    @SqlValueRegister({"json", "jsonb"})
    public String json() {
        String template = RandomUtil.chooseOne(instance.jsonTemplates);
        // A blank template picks one of six scalar forms; the int, bool and string values are
        // generated before the choice is made.
        if (StringUtil.isBlank(template)) {
            return RandomUtil.chooseOne(
                    Arrays.asList("null", "[]", "{}", _int() + "", bool() + "",
                            "\"" + string() + "\""));
        }
        // Attribute names are pre-quoted for JSON by genCtx, so the filled template is valid JSON
        // text.
        return InterpolationUtil.format(template, genCtx(true));
    }

    /**
     * Fills root plus attr, val, child and content for indices 1 to 100, and num and str as well
     * for JSON, so every call draws several hundred random values.
     */
    private Map<String, Object> genCtx(boolean json) {
        Map<String, Object> ctx = new HashMap<>();
        ctx.put("root", genName());
        for (int i = 1; i <= 100; i++) {
            if (json) {
                ctx.put("attr" + i, "\"" + genName() + "\"");
            } else {
                ctx.put("attr" + i, genName());
            }
            if (bool()) {
                // Each val has an even chance of being an integer or a quoted string; for XML the
                // integer is quoted too, as attribute values must be.
                ctx.put("val" + i, json ? _int() : "\"" + _int() + "\"");
            } else {
                ctx.put("val" + i, "\"" + string() + "\"");
            }
            ctx.put("child" + i, genName());
            // Content length lies between half and the whole of maxStringLength; with
            // maxStringLength 10 the call is randi(5, 11).
            ctx.put("content" + i,
                    RandomUtil.choose72(
                            RandomUtil.randi(instance.maxStringLength >> 1,
                                instance.maxStringLength + 1)));
            // num and str are only used by JSON templates; XML templates never reference them.
            if (json) {
                ctx.put("num" + i, _int());
                ctx.put("str" + i, "\"" + string() + "\"");
            }
        }
        return ctx;
    }

    private String genName() {
        // Name length uses half of maxStringLength limited by NumberUtil.limitRange with bounds 2
        // and 6; with maxStringLength 20, half is 10 and the limit brings it down to 6.
        return RandomUtil.choose26(
                RandomUtil.randi(1, NumberUtil.limitRange(
                        instance.maxStringLength >> 1, 2, 6)));
    }

    @SqlValueRegister("date")
    public String date() {
        // The L suffix keeps the product in long: 86,400,000 ms per day times 90 is 7,776,000,000,
        // which is beyond int's 2,147,483,647. Dates fall up to 90 days ahead.
        Date date = new Date(System.currentTimeMillis()
                + RandomUtil.randi(86400_000L * 90));
        return DateUtil.formatDate(date);
    }

    @SqlValueRegister({"time", "time without time zone"})
    public String time() {
        // The offset is at most one day, which fits in int, and only the time of day is kept.
        Date date = new Date(System.currentTimeMillis()
                + RandomUtil.randi(86400_000));
        return DateUtil.formatTime(DateUtil.ofDate(date).toLocalTime());
    }

    @SqlValueRegister({"timetz", "time with time zone"})
    public String time_with_time_zone() {
        return time() + genTimeZone();
    }

    @SqlValueRegister({"datetime", "datetime without time zone",
            "timestamp", "timestamp without time zone"})
    public String timestamp() {
        Date date = new Date(System.currentTimeMillis()
                + RandomUtil.randi(86400_000L * 90));
        return DateUtil.format(date);
    }

    @SqlValueRegister({"timestamptz", "timestamp with time zone",
            "datetimetz", "datetime with time zone"})
    public String timestamp_with_time_zone() {
        return timestamp() + genTimeZone();
    }

    private String genTimeZone() {
        String sign = bool() ? "+" : "-";
        // The hour is never zero and always has two digits, so 7 becomes +07:00 or -07:00.
        String offset = String.format("%02d", RandomUtil.randi(1, 13));
        return sign + offset + ":00";
    }

    @SqlValueRegister
    public String interval() {
        // The value is an _int with a unit letter appended, such as 42h, and it may be negative
        // when enableNeg is set.
        return _int() + RandomUtil.chooseOne(Arrays.asList("d", "h", "m", "s"));
    }

    @SqlValueRegister
    public String year() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // min is never above 1970 and max never below 2069; they widen only when the current year,
        // shifted by up to 15, falls outside that span.
        int min = Math.min(1970, year - RandomUtil.randi(15));
        int max = Math.max(2069, year + RandomUtil.randi(15));
        return String.valueOf(RandomUtil.randi(min, max + 1));
    }

    @SqlValueRegister("point")
    public String point() {
        return String.format("(%d,%d)", _int(), _int());
    }

    @SqlValueRegister("line")
    public String line() {
        return String.format("{%d,%d,%d}", _int(), _int(), _int());
    }

    @SqlValueRegister({"box", "lseg"})
    public String box() {
        return String.format("((%d,%d),(%d,%d))", _int(), _int(), _int(), _int());
    }

    @SqlValueRegister({"path", "polygon"})
    public String path() {
        // Half the time this returns a box, with two points, and otherwise a three-point path.
        if (bool()) {
            return box();
        } else {
            return String.format("((%d,%d),(%d,%d),(%d,%d))",
                    _int(), _int(), _int(), _int(), _int(), _int());
        }
    }

    @SqlValueRegister("circle")
    public String circle() {
        // The radius comes from _int_unsigned, so it is never negative, even when enableNeg is
        // set.
        return String.format("<(%d,%d),%d>",
                _int(), _int(), _int_unsigned());
    }

    @SqlValueRegister("inet")
    public String inet() {
        if (bool()) {
            // Each octet comes from _int_unsigned(), so it is never negative, even with enableNeg.
            return String.format("%d.%d.%d.%d",
                    _int_unsigned(), _int_unsigned(), _int_unsigned(), _int_unsigned());
        } else {
            // Eight colon-separated hex groups of one to four digits form an uncompressed IPv6
            // address.
            return String.format("%s:%s:%s:%s:%s:%s:%s:%s",
                    RandomUtil.choose16(4), RandomUtil.choose16(3),
                    RandomUtil.choose16(1), RandomUtil.choose16(2),
                    RandomUtil.choose16(3), RandomUtil.choose16(4),
                    RandomUtil.choose16(4), RandomUtil.choose16(4));
        }
    }

    @SqlValueRegister("cidr")
    public String cidr() {
        String ip = inet();
        // Only the IPv4 branch of inet() contains dots, so the prefix length matches the address
        // family: 32 for IPv4 and 128 for IPv6.
        if (ip.contains(".")) {
            return ip + "/32";
        } else {
            return ip + "/128";
        }
    }

    @SqlValueRegister("macaddr")
    public String macaddr() {
        return String.format("%s:%s:%s:%s:%s:%s",
                RandomUtil.choose16(2), RandomUtil.choose16(2),
                RandomUtil.choose16(2), RandomUtil.choose16(2),
                RandomUtil.choose16(2), RandomUtil.choose16(2));
    }

    @SqlValueRegister("macaddr8")
    public String macaddr8() {
        return String.format("%s:%s:%s:%s:%s:%s:%s:%s",
                RandomUtil.choose16(2), RandomUtil.choose16(2),
                RandomUtil.choose16(2), RandomUtil.choose16(2),
                RandomUtil.choose16(2), RandomUtil.choose16(2),
                RandomUtil.choose16(2), RandomUtil.choose16(2));
    }

    @SqlValueRegister({"intrange", "int4range", "int8range", "numrange"})
    public String intrange() {
        int n1 = _int();
        int n2 = _int();
        // Orders the bounds so the lower one comes first; for example n1 5 and n2 -3 give [-3,5].
        // Equal draws become [0,1] so the range is never a single point.
        if (n1 > n2) {
            return String.format("[%d,%d]", n2, n1);
        } else if (n1 == n2) {
            n1 = 0; n2 = 1;
        }
        return String.format("[%d,%d]", n1, n2);
    }

    @SqlValueRegister({"intmultirange", "int4multirange",
            "int8multirange", "nummultirange"})
    public String intmultirange() {
       return genMultirange(this::intrange);
    }

    @SqlValueRegister("tsrange")
    public String tsrange() {
        // The lower end lies up to 90 days back and the upper end up to 90 days ahead, so the
        // lower end never follows the upper.
        Date date1 = new Date(System.currentTimeMillis()
                - RandomUtil.randi(86400_000L * 90));
        Date date2 = new Date(System.currentTimeMillis()
                + RandomUtil.randi(86400_000L * 90));
        return String.format("[%s,%s]",
                DateUtil.format(date1), DateUtil.format(date2));
    }

    @SqlValueRegister("tsmultirange")
    public String tsmultirange() {
        return genMultirange(this::tsrange);
    }

    @SqlValueRegister("tstzrange")
    public String tstzrange() {
        Date date1 = new Date(System.currentTimeMillis()
                - RandomUtil.randi(86400_000L * 90));
        Date date2 = new Date(System.currentTimeMillis()
                + RandomUtil.randi(86400_000L * 90));
        // Each end gets its own random zone, so the two offsets may differ.
        return String.format("[%s,%s]",
                DateUtil.format(date1) + genTimeZone(),
                DateUtil.format(date2) + genTimeZone());
    }

    @SqlValueRegister("tstzmultirange")
    public String tstzmultirange() {
        return genMultirange(this::tstzrange);
    }

    @SqlValueRegister("daterange")
    public String daterange() {
        Date date1 = new Date(System.currentTimeMillis()
                - RandomUtil.randi(86400_000L * 90));
        Date date2 = new Date(System.currentTimeMillis()
                + RandomUtil.randi(86400_000L * 90));
        return String.format("[%s,%s]",
                DateUtil.formatDate(date1), DateUtil.formatDate(date2));
    }

    @SqlValueRegister("datemultirange")
    public String datemultirange() {
        return genMultirange(this::daterange);
    }

    private String genMultirange(Supplier<String> gen) {
        // Each outcome has a one-in-four chance: one, two or three ranges, or {}. The ranges are
        // neither sorted nor merged.
        if (bool()) {
            if (bool()) {
                return String.format("{%s}", gen.get());
            } else {
                return String.format("{%s,%s}", gen.get(), gen.get());
            }
        } else if (bool()) {
            return String.format("{%s,%s,%s}",
                    gen.get(), gen.get(), gen.get());
        } else {
            return "{}";
        }
    }

    /**
     * The generator passed here supplies every setting these methods read.
     */
    public SqlValueGeneratorFns(SqlValueGenerator instance) {
        this.instance = instance;
    }
}
