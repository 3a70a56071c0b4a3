package net.dalrezo.aidetect.bean;

/** The result of a video detection: the uploaded video's URL, its file, its cover image and the detect data. */
public class AIVideoDetectResult<T> {
    private final String videoURL;
    private final String videoPath;
    private final String imagePath;
    private final T detectData;

    public AIVideoDetectResult(String videoURL, String videoPath, String imagePath, T detectData) {
        this.videoURL = videoURL;
        this.videoPath = videoPath;
        this.imagePath = imagePath;
        this.detectData = detectData;
    }

    public String getVideoURL() { return videoURL; }
    public String getVideoPath() { return videoPath; }
    public String getImagePath() { return imagePath; }
    public T getDetectData() { return detectData; }
}
