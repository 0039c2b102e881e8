/*
 * Shows one gallery entry as a pager page. newInstance stores the item as a JSON string together
 * with its page position in the fragment arguments, and onCreate reads both back. onViewCreated
 * binds the views and names the image's transition after the position. onActivityCreated then
 * takes the hosting GalleryActivity and starts an image load with Picasso, showing a spinner until
 * it finishes. The pager calls onUpdatePosition when the selected page changes, so a page that
 * owns a video controller can pause or resume.
 */
package com.ixridex.a4client.ui.gallery;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.ixridex.a4client.R;
import com.ixridex.a4client.gson.GsonMarshaller;
import com.ixridex.a4client.gson.GsonUnmarshaller;
import com.squareup.picasso.Picasso;

public final class GalleryItemFragment extends Fragment {
    private ImageView imageView;
    private View videoContainer;
    private View videoPlayButton;

    private GalleryItem galleryItem;
    private int position;

    private GalleryActivity parentActivity;
    private ProgressBar progressBar;
    private VideoView videoView;
    private MediaController mediaController;

    /**
     * Actions a host can implement to share an item, with its bitmap and display name, or to
     * download it.
     */
    public interface Callback {
        void onShare(GalleryItem item, Bitmap bitmap, String displayName);

        void onDownload(GalleryItem item);
    }

    public GalleryItem getGalleryItem() {
        return galleryItem;
    }

    /**
     * The item goes through the arguments Bundle as JSON, so onCreate can rebuild it even when the
     * system recreates the fragment.
     */
    public static GalleryItemFragment newInstance(GalleryItem galleryItem, int position) {
        GalleryItemFragment fragment = new GalleryItemFragment();
        Bundle args = new Bundle();
        args.putString("item", GsonMarshaller.INSTANCE.marshal(galleryItem));
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is expected to be non-null here, which holds when the fragment was built
        // by newInstance.
        galleryItem = GsonUnmarshaller.INSTANCE.unmarshal(GalleryItem.class, getArguments().getString("item"));
        position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery_item, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.gallery_item_progress_bar);
        videoContainer = view.findViewById(R.id.gallery_video_container);
        videoView = view.findViewById(R.id.gallery_video);
        videoPlayButton = view.findViewById(R.id.gallery_video_play_button);
        imageView = view.findViewById(R.id.gallery_image);
        // Tapping the image toggles the activity's controls; parentActivity is only assigned in
        // onActivityCreated, which has to run before the first tap.
        imageView.setOnClickListener(v -> parentActivity.toggleControls());
        // Transition names exist from API 21 on; using the position gives each page a distinct
        // name for shared-element transitions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageView.setTransitionName(String.valueOf(position));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a GalleryActivity, otherwise this cast throws ClassCastException.
        parentActivity = (GalleryActivity) getActivity();
        loadGalleryItem();
    }

    private void loadGalleryItem() {
        loadImage();
    }

    private void loadImage() {
        // Shows an indeterminate spinner until Picasso reports a result; the progress value 0 is
        // ignored because indeterminate is true.
        updateProgressBar(true, true, 0);
        imageView.setVisibility(View.VISIBLE);
        // A null image or an empty URL skips the load, and the spinner then stays visible.
        String image = galleryItem.getImage() == null ? null : galleryItem.getImage().getUrl();
        if (!TextUtils.isEmpty(image)) {
            // fit() scales to the ImageView's measured size, and centerInside keeps the whole
            // picture inside it.
            Picasso.get().load(image).fit().noFade().centerInside().into(imageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    // Picasso reports back asynchronously, so the spinner is hidden only while the
                    // fragment is still attached. Failure hides it the same way.
                    if (!isDetached()) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (!isDetached()) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void loadVideo() {
        videoContainer.setVisibility(View.VISIBLE);
        videoPlayButton.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        mediaController = new MediaController(parentActivity);
        updateProgressBar(true, true, 0);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(mediaPlayer -> {
            updateProgressBar(false, true, 0);
            videoPlayButton.setVisibility(View.GONE);
            videoView.start();
        });
        videoView.setVideoURI(Uri.parse(galleryItem.getUrl()));
    }

    /**
     * A progress value is applied only in determinate mode; visibility is set last in both modes.
     */
    private void updateProgressBar(boolean visible, boolean indeterminate, int progress) {
        progressBar.setIndeterminate(indeterminate);
        if (!indeterminate) {
            progressBar.setProgress(progress);
        }
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Fragment position changed. Currently selected position updated
     *
     * @param position    position of Fragment
     * @param selectedPos currently selected fragment
     */
    public void onUpdatePosition(int position, int selectedPos) {
        // Acts only once a MediaController exists. A page that is no longer selected pauses its
        // video and hides the controls, while the selected page restarts playback if it is not
        // already playing.
        if (position != selectedPos) {
            if (mediaController != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                mediaController.hide();
            }
        }
        else if (mediaController != null && !videoView.isPlaying()) {
            videoView.start();
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the listener so the destroyed view no longer holds a lambda that refers to this
        // fragment.
        imageView.setOnClickListener(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
