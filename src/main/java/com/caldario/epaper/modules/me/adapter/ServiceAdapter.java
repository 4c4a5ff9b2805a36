/*
 * Lists services in a RecyclerView, with a slideshow row at position 0 when topServices is
 * non-empty and the service rows shifted down by one in that case. setServices and setTopServices
 * replace the lists and redraw, ignoring null. getItemViewType gives each position its own type,
 * and onCreateViewHolder uses type 0 to pick the slideshow layout. Each service row shows a name,
 * a logo loaded through ImageLoader with a launcher-icon fallback, and an optional period. Both
 * the buy button and the row open the buy-service screen with the service's id and sign.
 */
package com.caldario.epaper.modules.me.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.bean.Service;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.modules.me.ui.mall.SlideShowView;
import com.caldario.epaper.util.EpaperConstants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Both lists start empty rather than null, so counting and binding work before any data
     * arrives.
     */
    private List<Service> services=new ArrayList<>();
    private List<Service> topServices=new ArrayList<>();

    public ServiceAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 0 is produced only for position 0 when top services exist, so the slideshow layout
        // is used for that row alone.
        if (viewType == 0&&topServices.size()>0) {
            View v = View.inflate(parent.getContext(), R.layout.item_micro_mall_top_sub, null);
            holder = new SlideShowViewHolder(v);
        } else {
            View v = View.inflate(parent.getContext(), R.layout.item_micro_mall, null);
            holder = new ServiceViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (position == 0&&topServices!=null&&topServices.size()>0) {
            SlideShowViewHolder slideShowViewHolder = (SlideShowViewHolder) holder;
            slideShowViewHolder.slideShowView.setServices(topServices);
        } else {
            final ServiceViewHolder serviceViewHolder = (ServiceViewHolder) holder;
            // With top services, the slideshow takes position 0 and service rows shift by one; for
            // example, position 3 reads services index 2.
            int pos=0;
            if (topServices!=null&&topServices.size()>0){
                pos=1;
            }else{
                pos=0;
            }
            final Service service = services.get(position-pos);
            // The buy button and the whole row open the same buy-service screen with this
            // service's id, its sign and the fixed value 1004; both listeners are replaced on
            // every bind.
            serviceViewHolder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("caldario", "########serviceViewHolder.btn_item_buy_service#########");
                    MeNavigator.goToBuyService(activity, R.string.go_back,
                            service.getId(), service.getSign(), 1004);

                }
            });
            serviceViewHolder.nameView.setText(service.getName());
            String logo = services.get(position-pos).getLogo();
            if (TextUtils.isEmpty(logo)){
                logo = "drawable://" + R.mipmap.ic_launcher;
            }
            ImageLoader.getInstance().displayImage(logo,
                    serviceViewHolder.logoView, EpaperConstants.getAboutIconOptions());
            // The free badge is hidden for every service.
            serviceViewHolder.freeView.setVisibility(View.GONE);
            // The period text and its label appear only when the period is non-null and non-empty;
            // otherwise both are hidden, so a recycled row does not keep an old period.
            if (service.getPeriod() != null
                    && !"".equals(service.getPeriod())) {
                serviceViewHolder.periodTimeView.setText(service.getPeriod());
                serviceViewHolder.periodTimeView.setVisibility(View.VISIBLE);
                serviceViewHolder.periodView.setVisibility(View.VISIBLE);
            } else {
                serviceViewHolder.periodTimeView.setVisibility(View.GONE);
                serviceViewHolder.periodView.setVisibility(View.GONE);
            }

            serviceViewHolder.handleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MeNavigator.goToBuyService(activity, R.string.go_back,
                            service.getId(), service.getSign(), 1004);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra row is counted for the slideshow when top services exist; for example, 5
        // services plus a non-empty top list give 6.
        return topServices==null||topServices.size()==0?services.size():services.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so the RecyclerView never reuses a holder between
        // different positions. Type 0 is kept for the slideshow row only.
        return topServices!=null&&topServices.size()>0?position:position+1;
    }

    /**
     * A null list is ignored; otherwise the given list is kept by reference and the whole view is
     * redrawn. setTopServices below follows the same rule.
     */
    public void setServices(List<Service> services) {
        if (services!=null){
            this.services = services;
            notifyDataSetChanged();
        }
    }

    public void setTopServices(List<Service> topServices) {
        if (topServices!=null){
            this.topServices = topServices;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the slideshow view, which receives the full top-services list on each bind.
     */
    static class SlideShowViewHolder extends RecyclerView.ViewHolder {


        public SlideShowView slideShowView;
        public SlideShowViewHolder(View itemView) {
            super(itemView);

            slideShowView = (SlideShowView) itemView.findViewById(R.id.slide_show_view);
        }
    }

    static class ServiceViewHolder extends RecyclerView.ViewHolder {
        public ImageView buyButton;
        
        public ImageView logoView;

        public TextView nameView, periodTimeView,periodView;
        public View handleView;
        public ImageView freeView;
        public ServiceViewHolder(View itemView) {
            super(itemView);


            buyButton = (ImageView) itemView
                    .findViewById(R.id.btn_item_buy_service);

            logoView = (ImageView)itemView
                    .findViewById(R.id.iv_service_logo);

            nameView = (TextView) itemView
                    .findViewById(R.id.tv_service_name);

            periodTimeView = (TextView)itemView
                    .findViewById(R.id.suit_period_time);
            periodView = (TextView)itemView
                    .findViewById(R.id.suit_period);

            handleView = itemView
                    .findViewById(R.id.handle_item_service);

            freeView = (ImageView) itemView
                    .findViewById(R.id.img_item_free);




        }
    }

}
