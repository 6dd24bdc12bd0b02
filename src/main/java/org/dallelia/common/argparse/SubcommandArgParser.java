/*
 * Runs command-line arguments through a tree of parsers built from annotated classes. The
 * constructor builds one child per class in the annotation's subcommand list and registers each
 * child under every command name it answers to. run walks down the tree one leading known
 * subcommand name at a time. At the first node where the next word is not one of its subcommands,
 * it instantiates that node's class, fills it through TypeArgParser and calls its entrypoint. Help
 * text is rebuilt from the parser and the children's names, and help settings are pushed down the
 * tree by setSubcommandHelpInfo.
 */
package org.dallelia.common.argparse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.dallelia.common.Pair;
import org.dallelia.common.util.CollectionUtil;
import org.dallelia.common.util.ObjectUtil;
import org.dallelia.common.util.ReflectUtil;
import org.dallelia.common.util.StringUtil;

public class SubcommandArgParser {

    /**
     * Shared heading for the subcommand list; setSubcommandsTitle overwrites it on this node and
     * every descendant.
     */
    private String subcommandsTitle = "Subcommands:";

    private final Class<?> clazz;
    private final TypeArgParser argParser;
    /**
     * Lookup by each command name a child answers to; on a duplicate name the first registered
     * child keeps it and a warning is printed.
     */
    private final Map<String, SubcommandArgParser> subcommands = new HashMap<>();
    /**
     * Children in annotation order, each listed once even if it has several names; drives help
     * output and setting propagation.
     */
    private final List<SubcommandArgParser> subcommandArgParsers = new ArrayList<>();

    /**
     * Names the parent registers this parser under: the hyphen-cased simple class name, replaced
     * by the annotation's command array when that is non-empty.
     */
    private Set<String> command;
    private String commandDesc;

    public SubcommandArgParser(Class<?> clazz) {
        // createArgParserEntrypoint casts the instance to one of these two types, so any other
        // class is rejected here.
        if (!ReflectUtil.isSub(clazz, Runnable.class)
                && !ReflectUtil.isSub(clazz, ArgParserEntrypoint.class)) {
            throw new IllegalArgumentException(
                    clazz + " doesn't implement Runnable or ArgParserEntrypoint");
        }
        this.clazz = clazz;
        this.argParser = new TypeArgParser(clazz);

        String defaultCommand = StringUtil.toHyphenCase(clazz.getSimpleName());
        command = Collections.singleton(defaultCommand);

        ArgParserType argParserType = ReflectUtil.retrieveAnnotation(clazz, ArgParserType.class);
        // Without the annotation the node has no children, keeps the default name and has a null
        // description.
        if (argParserType == null) return;

        Class<?>[] subcommands = argParserType.subcommands();
        for (Class<?> subcommandClass : subcommands) {
            // The child's constructor finishes first, so its annotation names are already in
            // child.command when it is registered below.
            SubcommandArgParser subcommandArgParser = new SubcommandArgParser(subcommandClass);
            subcommandArgParser.command.forEach(cmd -> {
                if (this.subcommands.putIfAbsent(cmd, subcommandArgParser) != null) {
                    System.err.printf("subcommand `%s` is defined already by %s%n",
                            cmd, subcommandClass);
                }
            });
            subcommandArgParsers.add(subcommandArgParser);
        }
        String[] command = argParserType.command();
        if (command.length > 0) {
            this.command = new HashSet<>(Arrays.asList(command));
        }
        this.commandDesc = argParserType.commandDesc();
    }

    public void run(List<String> args) {
        run(CollectionUtil.toStringArray(args));
    }

    public void run(String... args) {
        // A new instance per call, so no parsed state carries over between runs.
        Object bean = ReflectUtil.newInstance(clazz);
        if (isNotSubcommand(args)) {
            try {
                argParser.resolve(bean, args);
            } catch (ArgParseException e) {
                // On a parse failure the handler gets a context with help text, and run is
                // skipped.
                createArgParserEntrypoint(bean).onException(e, createContext());
                return;
            }
            createArgParserEntrypoint(bean).run(createContext());
            return;
        }

        String arg0 = args[0];
        SubcommandArgParser subcommand = subcommands.get(arg0);
        if (subcommand == null) {
            createArgParserEntrypoint(bean)
                    .onUnknownSubcommand(arg0, createContext());
            return;
        }

        // Drop the consumed name, e.g. ["remote", "add", "-v"] becomes ["add", "-v"] for the child
        // "remote".
        args = Arrays.copyOfRange(args, 1, args.length);
        subcommand.run(args);
    }

    /**
     * True when this node parses the arguments itself: it has no children, there are no arguments,
     * the first one starts with "-", or it is not a registered child name.
     */
    private boolean isNotSubcommand(String[] args) {
        if (subcommands.isEmpty()) return true;
        String cmd;
        return args.length == 0 || (cmd = args[0]).startsWith("-")
                || !subcommands.containsKey(cmd);
    }

    private ArgParserEntrypoint createArgParserEntrypoint(Object bean) {
        if (bean instanceof ArgParserEntrypoint) {
            return (ArgParserEntrypoint) bean;
        }
        // A plain Runnable ignores the context.
        return ctx -> ((Runnable) bean).run();
    }

    /**
     * Help is recomputed each time a context is built, so it reflects the latest settings.
     */
    private ArgParserContext createContext() {
        return ArgParserContext.builder()
                .argParser(argParser)
                .help(computeHelp())
                .build();
    }

    public String computeHelp() {
       // A leaf node uses the argument parser's own help unchanged.
       if (subcommands.isEmpty())
           return argParser.getHelp();

        StringBuilder s = new StringBuilder();
        argParser.appendHeader(s);
        s.append("\n").append(subcommandsTitle).append("\n");
        appendSubcommands(s);
        argParser.appendArgs(s);
        argParser.appendFooter(s);
        return s.toString();
    }

    private void appendSubcommands(StringBuilder s) {
        // First pass finds the widest name column; names of one child are sorted and space-joined,
        // e.g. {"rm", "remove"} gives "remove rm", width 9.
        List<Pair<String, String>> list = new ArrayList<>();
        int maxWidth = 0;
        for (SubcommandArgParser subcommandArgParser : subcommandArgParsers) {
            String commandNames = subcommandArgParser.command.stream().sorted()
                    .collect(Collectors.joining(" "));
            maxWidth = Math.max(maxWidth, commandNames.length());
            list.add(Pair.of(commandNames, subcommandArgParser.commandDesc));
        }
        // Every row is indented by the argument parser's indent width.
        String prefix = StringUtil.repeat(' ', argParser.getIdentWidth());
        for (Pair<String, String> pair : list) {
            String commandNames = pair.first();
            String desc = pair.second();

            String paddingCommandNames = StringUtil.paddingRight(commandNames, maxWidth);
            s.append(String.format("%s%s", prefix, paddingCommandNames));
            // An empty description leaves just the padded names, without the two-space gap.
            if (StringUtil.isNotEmpty(desc))
                s.append("  ").append(desc);
            s.append("\n");
        }
    }

    /**
     * Title and indent width are applied here and then reach every descendant; the rest goes
     * through setHelpInfo starting with no parent.
     */
    public void setSubcommandHelpInfo(SubcommandHelpInfo subcommandHelpInfo) {
        if (ObjectUtil.isNotEmpty(subcommandHelpInfo.subcommandsTitle))
            setSubcommandsTitle(subcommandHelpInfo.subcommandsTitle);
        if (subcommandHelpInfo.identWidth != null)
            setIdentWidth(subcommandHelpInfo.identWidth);

        boolean inheritAlways = subcommandHelpInfo.inheritAlways;
        setHelpInfo(subcommandHelpInfo, null, inheritAlways);
    }

    private void setHelpInfo(SubcommandHelpInfo subcommandHelpInfo,
                             SubcommandHelpInfo parent, boolean inheritAlways) {
        // Scalar values override only when non-empty, so an empty field keeps the current text.
        if (ObjectUtil.isNotEmpty(subcommandHelpInfo.commandDesc))
            commandDesc = subcommandHelpInfo.commandDesc;
        if (ObjectUtil.isNotEmpty(subcommandHelpInfo.header))
            argParser.setHelpHeader(subcommandHelpInfo.header);
        if (ObjectUtil.isNotEmpty(subcommandHelpInfo.footer))
            argParser.setHelpFooter(subcommandHelpInfo.footer);

        setInherit(subcommandHelpInfo, parent, inheritAlways,
                SubcommandHelpInfo::getHelpParam,
                SubcommandHelpInfo::getInheritHelpParam,
                argParser::setHelpParam);
        setInherit(subcommandHelpInfo, parent, inheritAlways,
                SubcommandHelpInfo::getHelpDesc,
                SubcommandHelpInfo::getInheritHelpDesc,
                argParser::setHelpDesc);
        setInherit(subcommandHelpInfo, parent, inheritAlways,
                SubcommandHelpInfo::getGroupHeader,
                SubcommandHelpInfo::getInheritGroupHeader,
                argParser::setGroupHeader);
        setInherit(subcommandHelpInfo, parent, inheritAlways,
                SubcommandHelpInfo::getGroupFooter,
                SubcommandHelpInfo::getInheritGroupFooter,
                argParser::setGroupFooter);

        // Keys must be registered command names; an unknown key throws, but settings already
        // applied to this node and to children handled earlier remain.
        if (ObjectUtil.isNotEmpty(subcommandHelpInfo.subcommands)) {
            subcommandHelpInfo.subcommands.forEach((key, helpInfo) -> {
                SubcommandArgParser parser = subcommands.get(key);
                if (parser == null) {
                    throw new IllegalArgumentException("absent subcommand: " + key);
                }
                parser.setHelpInfo(helpInfo, subcommandHelpInfo, inheritAlways);
            });
        }
    }

    /**
     * Merges in order: the parent's own map if inheriting, then the parent's inherit map, then
     * this node's map, later keys winning. With parent own {x:p}, inherit {y:q} and an empty child
     * map, inheriting gives {x:p, y:q}, otherwise {y:q}. The setter always receives a new map,
     * which may be empty.
     */
    private void setInherit(SubcommandHelpInfo subcommandHelpInfo, SubcommandHelpInfo parent,
                          boolean inheritAlways,
                          Function<SubcommandHelpInfo, Map<String, String>> getter,
                          Function<SubcommandHelpInfo, Map<String, String>> inheritGetter,
                          Consumer<Map<String, String>> setter) {
        Map<String, String> map = new HashMap<>();
        if (parent != null) {
            if ((inheritAlways || subcommandHelpInfo.inherit)
                    && ObjectUtil.isNotEmpty(getter.apply(parent))) {
                map.putAll(getter.apply(parent));
            }
            if (ObjectUtil.isNotEmpty(inheritGetter.apply(parent))) {
                map.putAll(inheritGetter.apply(parent));
            }
        }
        if (ObjectUtil.isNotEmpty(getter.apply(subcommandHelpInfo))) {
            map.putAll(getter.apply(subcommandHelpInfo));
        }
        setter.accept(map);
    }

    public void setSubcommandsTitle(String subcommandsTitle) {
        this.subcommandsTitle = subcommandsTitle;
        for (SubcommandArgParser subcommandArgParser : subcommandArgParsers) {
            subcommandArgParser.setSubcommandsTitle(subcommandsTitle);
        }
    }

    public void setIdentWidth(int identWidth) {
        argParser.setIdentWidth(identWidth);
        for (SubcommandArgParser subcommandArgParser : subcommandArgParsers) {
            subcommandArgParser.setIdentWidth(identWidth);
        }
    }
}
