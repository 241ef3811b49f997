/*
 * Shows the newest gold price announcement on the price tab. onCreateView keeps the inflated
 * layout in rootView, loads once and registers with the default EventBus. onMessageEvent reloads
 * on a GoldUpdate whose mode is "price_update", or on AppActive. A successful answer goes through
 * showPrice, which writes the date, announcement number and signed move, then sixteen prices
 * through setPrice and setText. Registration in onCreateView is paired with unregistration in
 * onDestroy.
 */
package com.calsatia.chinhuaheng.price;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsatia.chinhuaheng.R;
import com.calsatia.chinhuaheng.common.BusMessage;
import com.calsatia.chinhuaheng.common.Connector;
import com.calsatia.chinhuaheng.common.Model;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The price tab: the newest price announcement. Reloads on the same bus events as the latest
 * history list.
 */
public class DashboardFragment extends Fragment {

    /**
     * Groups thousands with no decimal places, so 42750 shows as "42,750" and any fraction is
     * rounded away.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("##,###");
    /**
     * Uses the default time zone. The newline puts the time under the date: "16/12/26\n15:40".
     * Phone.screen turns it into a space, which is why tests look for "16/12/26 15:40".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy\nHH:mm");

    /**
     * Set in onCreateView. Every label lookup in setText goes through it, so showPrice needs the
     * view to exist.
     */
    private View rootView;

    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        loadData();
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread so it can update labels. Taking Object means every posted event
     * arrives here. The exact class comparisons below ignore all other events, including
     * subclasses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
        if (event.getClass() == BusMessage.GoldUpdate.class) {
            BusMessage.GoldUpdate busMsg = (BusMessage.GoldUpdate) event;
            // GoldUpdate messages with any other mode leave the prices as they are.
            if (busMsg.mode.equals("price_update")) {
                loadData();
            }
        } else if (event.getClass() == BusMessage.AppActive.class) {
            loadData();
        }
    }

    /**
     * A failed request or a status other than "ok" keeps what is on screen.
     */
    public void loadData() {
        // Asynchronous. The answer is applied on the main thread by the callback.
        Connector.getInstance().getService().getNowPrice().enqueue(new Callback<Model.PriceResponse>() {
            @Override
            public void onResponse(Call<Model.PriceResponse> call, Response<Model.PriceResponse> response) {
                if (response.body() != null && response.body().status.equals("ok")) {
                    showPrice(response.body().results.data);
                }
            }

            @Override
            public void onFailure(Call<Model.PriceResponse> call, Throwable t) {

            }
        });
    }

    private void showPrice(Model.PriceData data) {
        setText(R.id.dateLabel, dateFormat.format(data.getDate()));
        setText(R.id.announceLabel, "" + data.gold.announce);
        // Signed like the history rows: "+50", "-50" or "0".
        int moving = (int) data.gold.moving;
        setText(R.id.movingLabel, moving > 0 ? "+" + moving : "" + moving);

        // Bid/offer pairs of the gold table first, then the other table. Each float is passed
        // through decimalFormat.
        setPrice(R.id.g99BidLabel, data.gold.g99_bid);
        setPrice(R.id.g99OfferLabel, data.gold.g99_offer);
        setPrice(R.id.gtaBidLabel, data.gold.gta_bid);
        setPrice(R.id.gtaOfferLabel, data.gold.gta_offer);
        setPrice(R.id.chhBidLabel, data.gold.chh_bid);
        setPrice(R.id.chhOfferLabel, data.gold.chh_offer);
        setPrice(R.id.chhUpLabel, data.gold.chh_up);
        setPrice(R.id.chhDownLabel, data.gold.chh_down);

        setPrice(R.id.otherG99BidLabel, data.other.g99_bid);
        setPrice(R.id.otherG99GramLabel, data.other.g99_gram);
        setPrice(R.id.g965BidLabel, data.other.g965_bid);
        setPrice(R.id.g965GramLabel, data.other.g965_gram);
        setPrice(R.id.g40BidLabel, data.other.g40_bid);
        setPrice(R.id.g40GramLabel, data.other.g40_gram);
        setPrice(R.id.spotBidLabel, data.other.spot_bid);
        setPrice(R.id.spotAskLabel, data.other.spot_ask);
    }

    private void setPrice(int id, float value) {
        setText(id, decimalFormat.format(value));
    }

    /**
     * Each id must name a TextView in fragment_dashboard; otherwise the cast or the lookup fails.
     */
    private void setText(int id, String text) {
        ((TextView) rootView.findViewById(id)).setText(text);
    }

}
