/*
 * Fragment that shows one product's full image in a zoomable Fresco view inside the ImageSlide
 * pager. newInstance stores the product's JSON in the arguments bundle, onCreate parses it back
 * into mProduct, and onCreateView builds the view from mProduct.image.
 */
package com.calsatia.chinhuaheng.product;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.samples.zoomable.ZoomableDraweeView;
import com.google.gson.Gson;
import com.calsatia.chinhuaheng.R;
import com.calsatia.chinhuaheng.common.Connector;
import com.calsatia.chinhuaheng.common.Model;

public class Slide extends Fragment {
    /**
     * Key of the single argument holding the product JSON; newInstance writes it and onCreate
     * reads it.
     */
    private static final String ARG_PRODUCT_JSON = "param1";
    ZoomableDraweeView mFrescoView;
    TextView mTextView;
    private String mProductJson;
    Model.ProductListProduct mProduct;

    public static Slide newInstance(String productJson) {
        Slide fragment = new Slide();
        Bundle args = new Bundle();
        // Arguments are used instead of constructor parameters because the framework restores a
        // fragment's arguments when it recreates the fragment.
        args.putString(ARG_PRODUCT_JSON, productJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mProductJson = getArguments().getString(ARG_PRODUCT_JSON);
            Gson gson = new Gson();
            mProduct = gson.fromJson(mProductJson, Model.ProductListProduct.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slide, container, false);
        mFrescoView = view.findViewById(R.id.imageView);
        // Relies on onCreate having parsed mProduct; the image path is expanded to a full media
        // URL.
        Uri uri = Uri.parse(Connector.getInstance().generateMediaUrl(mProduct.image));
        // Tapping a failed image retries the download; the hierarchy fits the whole picture inside
        // the view and shows a progress bar while it loads.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setTapToRetryEnabled(true).build();
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getActivity().getResources()).
                setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).
                setProgressBarImage(new ProgressBarDrawable()).
                build();
        mFrescoView.setHierarchy(hierarchy);
        mFrescoView.setController(controller);
        return view;
    }
}
