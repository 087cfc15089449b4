/*
 * Holds one saved file's display values as strings, with size, duration and date already formatted
 * by the caller.
 */
package com.selrivik.aniversary.video.maker.SavedFilesViewer;

/**
 * One saved file as FragmentVideoViewer lists it.
 */
public class FileInfoModel {
    private String fileType;
    private String fileName;
    private String filePath;
    private String fileSize;
    private String duration;
    private String fileCreatedDate;

    /**
     * The values are stored as given, without checks, so a null passes straight through to
     * whatever reads the getter.
     */
    public FileInfoModel(String fileType, String fileName, String filePath, String fileSize, String duration, String fileCreatedDate) {
        this.fileType = fileType;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.duration = duration;
        this.fileCreatedDate = fileCreatedDate;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getDuration() {
        return duration;
    }

    public String getFileCreatedDate() {
        return fileCreatedDate;
    }
}
