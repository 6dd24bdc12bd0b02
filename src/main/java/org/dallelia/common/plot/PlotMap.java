package org.dallelia.common.plot;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Base of the option builders. The setters fill {@code _value} in call order, and the builder is
 * a read-only map view of it, so JSON, XML and YAML writers output just its keys and values.
 */
public class PlotMap extends AbstractMap<String, Object> {

    protected final Map<String, Object> _value = new LinkedHashMap<>();

    /**
     * AbstractMap builds get, size and containsKey on this set, while its put throws
     * UnsupportedOperationException, so entries are added only through _value.
     */
    @Override
    public Set<Entry<String, Object>> entrySet() {
        return _value.entrySet();
    }
}
