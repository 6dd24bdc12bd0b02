/*
 * Parses the command line into an Options bean and prints four things in order. They are a
 * greeting built from its fields (upper-cased when loud is set), a line whose expression uses
 * times, the bean as JSON, and after a blank line the parser's help text.
 */
import java.util.List;
import java.util.Map;

import org.dallelia.common.argparse.ArgParserField;
import org.dallelia.common.argparse.ArgParserType;
import org.dallelia.common.argparse.TypeArgParser;
import org.dallelia.common.json.JsonUtil;
import org.dallelia.common.text.InterpolationUtil;

/**
 * Parses argv into a bean, interpolates a template with it, and prints the bean as JSON.
 */
public class Example {

    @ArgParserType(helpHeader = "Usage: Example [options] <name>")
    public static class Options {
        @ArgParserField(position = 1, helpDesc = "who to greet")
        public String name = "world";
        @ArgParserField(firstChar = true, helpDesc = "how many times")
        public int times = 1;
        @ArgParserField(helpDesc = "a tag; may repeat")
        public List<String> tags;
        @ArgParserField(firstChar = true, helpDesc = "shout")
        public boolean loud;
    }

    public static void main(String[] args) throws Exception {
        TypeArgParser<Options> parser = new TypeArgParser<>(Options.class);
        // Fields resolve does not assign keep their initialisers: name "world", times 1, loud
        // false, and tags null.
        Options options = new Options();
        parser.resolve(options, args);

        // Each name in the template is followed by its value in the arguments after it.
        String greeting = InterpolationUtil.format("Hello ${name}, ${times} time(s) with ${tags}!",
                "name", options.name, "times", options.times, "tags", options.tags);
        System.out.println(options.loud ? greeting.toUpperCase() : greeting);
        // Unlike format, formatEl takes its variables as a map; times is the only name the
        // expression reads.
        System.out.println(InterpolationUtil.formatEl("twice as many: ${times * 2}",
                Map.of("times", options.times)));
        System.out.println(JsonUtil.toJson(options));
        System.out.println();
        System.out.println(parser.getHelp());
    }
}
