package org.dallelia.common.hc.okhttp;

/**
 * Callback for transfer progress; one call per reported step, hasMore false on the last.
 */
public interface ProgressListener {

    /**
     * 在上传或下载的时候，展示当前进度。
     *
     * @param currentBytes 当前已经操作的字节长度
     * @param totalBytes   字节总数
     * @param bps          带宽(每秒多少字节)
     * @param hasMore      仍有更多数据要操作
     */
    void onProgress(long currentBytes, long totalBytes, long bps, boolean hasMore);
}
