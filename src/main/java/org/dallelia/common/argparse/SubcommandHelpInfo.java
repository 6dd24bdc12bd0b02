/*
 * Help settings for one node of the subcommand tree; SubcommandArgParser applies the non-empty
 * fields, merges maps from the direct parent and recurses into subcommands by command name.
 */
package org.dallelia.common.argparse;

import java.util.Map;
import lombok.Data;

@Data
public class SubcommandHelpInfo {

    String subcommandsTitle;
    Integer identWidth;

    boolean inheritAlways;
    String commandDesc;
    String header;
    String footer;
    Map<String, String> helpParam;
    Map<String, String> helpDesc;
    Map<String, String> groupHeader;
    Map<String, String> groupFooter;

    boolean inherit;
    Map<String, String> inheritHelpParam;
    Map<String, String> inheritHelpDesc;
    Map<String, String> inheritGroupHeader;
    Map<String, String> inheritGroupFooter;

    Map<String, SubcommandHelpInfo> subcommands;
}
