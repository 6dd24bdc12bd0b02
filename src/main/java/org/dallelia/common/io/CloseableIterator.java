/*
 * An Iterator whose underlying source can be released with try-with-resources.
 */
package org.dallelia.common.io;

import java.util.Iterator;

public interface CloseableIterator<T> extends Iterator<T>, AutoCloseable {
}
