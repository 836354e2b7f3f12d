package com.ralvotec.heyletsapp.items;

/**
 * One gallery image: its file, id and selection state.
 */
public class ImageItem {

    public String filePath;
    public int id;
    /**
     * Whether the image is picked; fields are also read and set directly.
     */
    public boolean selection;

    public ImageItem() {
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
