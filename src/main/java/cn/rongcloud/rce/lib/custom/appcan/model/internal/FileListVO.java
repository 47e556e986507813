/*
 * Holds the parsed list of the user's collected files. Each FileListBean has the server fields
 * read-only plus one flag the app can set.
 */
package cn.rongcloud.rce.lib.custom.appcan.model.internal;

import java.util.List;

/**
 * The user's collected files (GET unifiedFile/getUnifiedFile).
 */
public class FileListVO {
    /**
     * Left null when the reply has no fileList key, so callers check before iterating.
     */
    private List<FileListBean> fileList;

    public List<FileListBean> getFileList() {
        return fileList;
    }

    /** One collected file; ischecked is the screen's selection mark. */
    public static class FileListBean {
        private long id;
        private String fileName;
        private String filePath;
        private String fileType;
        /**
         * A long, so sizes above Integer.MAX_VALUE still fit.
         */
        private long fileSize;
        private String createdDay;
        /**
         * Starts false after parsing unless the reply itself carries the key.
         */
        private boolean ischecked;

        public long getId() {
            return id;
        }

        public String getFileName() {
            return fileName;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getFileType() {
            return fileType;
        }

        public long getFileSize() {
            return fileSize;
        }

        public String getCreatedDay() {
            return createdDay;
        }

        public boolean isIschecked() {
            return ischecked;
        }

        /**
         * The only setter, so selection is the one state the app changes on a parsed file.
         */
        public void setIschecked(boolean ischecked) {
            this.ischecked = ischecked;
        }
    }
}
