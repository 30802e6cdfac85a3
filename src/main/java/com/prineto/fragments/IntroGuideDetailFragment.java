/*
 * Shows one page of the intro guide, an image with a caption chosen by the page index that the
 * pager sets before the view exists. onCreateView inflates the layout and binds the image and text
 * views, and onViewCreated fills them through setData. onDestroyView cancels any pending image
 * load before unbinding, because unbinding sets the view fields to null.
 */
package com.prineto.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prineto.R;

/**
 * Show the detail for each guide page
 */
public class IntroGuideDetailFragment extends BaseFragment {

    /**
     * Filled in when onCreateView calls ButterKnife.bind, and set back to null by unbind in
     * onDestroyView.
     */
    @BindView(R.id.image_view)
    ImageView mImageView;
    @BindView(R.id.info_text_view)
    TextView mTextView;

    // Page position
    private int mPageIndex = 0;

    /**
     * Kept from onCreateView so that onDestroyView can release the view references.
     */
    private Unbinder unbinder;

    /**
     * Takes no arguments, so the page index has to be given afterwards through setPageIndex.
     */
    public static IntroGuideDetailFragment newInstance() {
        IntroGuideDetailFragment fragment = new IntroGuideDetailFragment();

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro_guide_detail, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setData runs here, after binding, because it writes to the bound views.
        setData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The Glide clear comes before unbind because it needs mImageView, which unbind sets to
        // null.
        Glide.clear(mImageView);
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Has to be called before the view is created, because setData reads the index only once, in
     * onViewCreated.
     */
    public void setPageIndex(int pageIndex) {
        mPageIndex = pageIndex;
    }

    /**
     * Indexes 0 to 4 map to guide images and captions 1 to 5; for example, index 2 loads
     * img_guide_3 and guide_info_3. Any other index matches no case, so both views keep whatever
     * the layout gave them.
     */
    private void setData() {
        switch (mPageIndex) {
            case 0: {
                loadImage(R.drawable.img_guide_1);
                mTextView.setText(getString(R.string.guide_info_1));
            }
            break;
            case 1: {
                loadImage(R.drawable.img_guide_2);
                mTextView.setText(getString(R.string.guide_info_2));
            }
            break;
            case 2: {
                loadImage(R.drawable.img_guide_3);
                mTextView.setText(getString(R.string.guide_info_3));
            }
            break;
            case 3: {
                loadImage(R.drawable.img_guide_4);
                mTextView.setText(getString(R.string.guide_info_4));
            }
            break;
            case 4: {
                loadImage(R.drawable.img_guide_5);
                mTextView.setText(getString(R.string.guide_info_5));
            }
            break;
        }
    }

    private void loadImage(int imageResourceId) {
        // Shows black while loading and on failure, keeps the disk cache but skips the memory
        // cache, asks for immediate priority, and shows the result without a fade.
        Glide.with(getContext())
                .load(imageResourceId)
                .placeholder(new ColorDrawable(Color.BLACK))
                .error(new ColorDrawable(Color.BLACK))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.IMMEDIATE)
                .skipMemoryCache(true)
                .dontAnimate()
                .into(mImageView);
    }
}
