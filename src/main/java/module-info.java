/**
 * The module reads java.sql, org.slf4j, Jackson databind, Javassist and HttpClient 5 at compile
 * and run time (Lombok at compile time only), so any of these exported packages may refer to
 * their types; removing a requires breaks every package that does.
 */
module org.dallelia.common {
    requires java.base;
    requires java.sql;

    requires org.slf4j;
    requires static lombok;
    requires com.fasterxml.jackson.databind;
    requires org.javassist;
    requires org.apache.httpcomponents.client5.httpclient5;
    requires org.apache.httpcomponents.core5.httpcore5;

    // Each exported package is public API; unexporting one breaks callers in other modules.
    exports org.dallelia.common;
    exports org.dallelia.common.argparse;
    exports org.dallelia.common.asm;
    exports org.dallelia.common.di;
    exports org.dallelia.common.eval;
    exports org.dallelia.common.function;
    exports org.dallelia.common.hc;
    exports org.dallelia.common.hc.httpclient;
    exports org.dallelia.common.hc.okhttp;
    exports org.dallelia.common.io;
    exports org.dallelia.common.javac;
    exports org.dallelia.common.json;
    exports org.dallelia.common.math;
    exports org.dallelia.common.net;
    exports org.dallelia.common.plot;
    exports org.dallelia.common.plot.echart;
    exports org.dallelia.common.plot.echart.enums;
    exports org.dallelia.common.plot.plotly;
    exports org.dallelia.common.plot.plotly.enums;
    exports org.dallelia.common.reflect;
    exports org.dallelia.common.sql;
    exports org.dallelia.common.text;
    exports org.dallelia.common.util;
}
