// Stand-in for the edmodo Android-Image-Cropper CropImageView (not served): only the guideline modes the builder takes.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines { OFF, ON_TOUCH, ON }
}
