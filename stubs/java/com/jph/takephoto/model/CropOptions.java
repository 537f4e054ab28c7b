// Stand-in for TakePhoto (com.jph.takephoto), which no registry here serves: crop settings.
package com.jph.takephoto.model;

public class CropOptions {
    private boolean withOwnCrop;

    public static class Builder {
        private final CropOptions options = new CropOptions();

        public Builder setWithOwnCrop(boolean withOwnCrop) {
            options.withOwnCrop = withOwnCrop;
            return this;
        }

        public CropOptions create() {
            return options;
        }
    }
}
