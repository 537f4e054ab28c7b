// Stand-in for TakePhoto (com.jph.takephoto), which no registry here serves: crop settings. The
// stand-in hands the picked image on uncropped, so they change nothing.
package com.jph.takephoto.model;

public class CropOptions {

    public static class Builder {
        public Builder setWithOwnCrop(boolean withOwnCrop) {
            return this;
        }

        public CropOptions create() {
            return new CropOptions();
        }
    }
}
