// Stand-in for TakePhoto (com.jph.takephoto), which no registry here serves: one taken or picked
// image. Nothing is compressed here, so the compressed path is the original.
package com.jph.takephoto.model;

public class TImage {
    public enum FromType {CAMERA, OTHER}

    private final String originalPath;
    private final FromType fromType;

    public TImage(String originalPath, FromType fromType) {
        this.originalPath = originalPath;
        this.fromType = fromType;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressPath() {
        return originalPath;
    }

    public FromType getFromType() {
        return fromType;
    }
}
