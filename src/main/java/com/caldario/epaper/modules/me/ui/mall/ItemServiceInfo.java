/*
 * Shows a service's purchase count and a vertical list of its price options, and reports the
 * chosen option to a registered PriceBinder. bindService writes the count text and hands the
 * Service to PriceAdapter. PriceAdapter's setService builds a selection array with the first
 * option selected and refreshes the list. Each bound row formats its price, its struck-through
 * original price and its discount, and calls the binder when the row is shown checked. For signs
 * other than 1 and 3, the rows act as a single-choice group: a tap moves the selection and rebinds
 * every row. setPriceBinder must be called before rows bind, because rows call the binder without
 * a null check.
 */
package com.caldario.epaper.modules.me.ui.mall;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.bean.Price;
import com.caldario.epaper.modules.me.bean.ProPrice;
import com.caldario.epaper.modules.me.bean.Service;

import java.text.DecimalFormat;

public class ItemServiceInfo extends LinearLayout
{
    private TextView buyCountText;
    private RecyclerView priceRecycler;

    private PriceAdapter adapter;

    private PriceBinder binder;

    private SpannableString strikeText = null;

    /**
     * Kept from the constructor so initViews can build the list's layout manager. Every
     * constructor sets it before initViews runs.
     */
    private Context context;

    /**
     * Callers pass a promotion's discounted price, then its original price, then its month count.
     * A plain option passes its price twice and its unit as the month.
     */
    public interface PriceBinder
    {
        void onPriceSelected( float oldPrice, float newPrice, int month );
    }

    public void setPriceBinder( PriceBinder binder )
    {
        this.binder = binder;
    }

    /**
     * Each constructor inflates item_service_info into this layout before initViews, so that
     * initViews can find the inflated children.
     */
    public ItemServiceInfo( Context context )
    {
        super(context);
        this.context = context;
        LayoutInflater.from(getContext()).inflate(R.layout.item_service_info, this);
        initViews();
    }

    public ItemServiceInfo( Context context, AttributeSet attrs )
    {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(getContext()).inflate(R.layout.item_service_info, this);
        initViews();
    }

    public ItemServiceInfo( Context context, AttributeSet attrs, int defStyleAttr )
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(getContext()).inflate(R.layout.item_service_info, this);
        initViews();
    }

    /**
     * Wires one PriceAdapter to the recycler with a vertical linear layout. The adapter has zero
     * rows until bindService supplies a Service.
     */
    private void initViews()
    {
        buyCountText = (TextView) findViewById(R.id.tv_buy_count);
        priceRecycler = (RecyclerView) findViewById(R.id.price_recycerview);
        adapter = new PriceAdapter();
        priceRecycler.setLayoutManager(new LinearLayoutManager(context));
        priceRecycler.setAdapter(adapter);

    }

    /**
     * Sign 3 gets the obtained-count suffix and any other sign gets the purchased-count suffix, so
     * a count of 12 gives "12人已获取" or "12人已购买". A null service leaves the views unchanged.
     * Exceptions raised while reading the service are caught here and not rethrown, so the views
     * may be left partly updated.
     */
    public void bindService( Service service )
    {
        try
        {
            if ( service != null )
            {
                if ( service.getSign() == 3 )
                {
                    buyCountText.setText(service.getBuycount() + "人已获取");
                }
                else
                {
                    buyCountText.setText(service.getBuycount() + "人已购买");
                }
                adapter.setService(service);
            }
            else
            {
                return;
            }
        }
        catch ( Exception e )
        {
            e.getStackTrace();
        }

    }

    /**
     * Holds the bound Service and one selection flag per row. Row count and row contents both read
     * the stored Service, so nothing shows until setService runs.
     */
    public class PriceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private Service service;
        /**
         * Sized in setService to match getItemCount. Exactly one entry is true after setService
         * and after each tap handler, unless the price list is empty.
         */
        private Boolean[] selected;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
        {
            // Inflated with no parent, so the layout_ attributes on item_price's root are not
            // applied when the view is created.
            View view = View.inflate(parent.getContext(), R.layout.item_price, null);
            return new ServiceViewHolder(view);
        }



        @Override
        public void onBindViewHolder( RecyclerView.ViewHolder holder, final int position )
        {
            // Two decimals and at least one integer digit: 5 becomes "5.00" and 0.5 becomes
            // "0.50".
            DecimalFormat df = new DecimalFormat( "#0.00" );
            if ( service != null )
            {
                ServiceViewHolder holderParent = (ServiceViewHolder) holder;
                // For signs 1 and 3, every bound row is shown checked, has no click handling, and
                // is reported to the binder on each bind. getItemCount limits sign 1 to one row,
                // while sign 3 shows the whole list.
                if ( service.getSign() == 1 || service.getSign() == 3 )
                {
                    if ( service.ispromo() )
                    {
                        //主动发行或者免费领取的产品显示限时大优惠
                        holderParent.selectBox.setChecked(true);
                        // The original price goes in parentheses with a strikethrough over the
                        // whole span; an original price of 30 becomes "(￥30.00)".
                        String mOprice = "￥" + df.format( service.getPromotion().getPrice().get( position ).getOprice() );
                        SpannableString strikeText = new SpannableString("(" + mOprice + ")");
                        strikeText.setSpan(new StrikethroughSpan(), 0, strikeText.length(),
                                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        String promotiontext = df.format(service.getPromotion().getPrice().get( position ).getDprice()) + "元";
                        holderParent.saleMoney.setText(promotiontext);
                        holderParent.totalMoney.setText(strikeText);
                        //折扣
                        double temp = 0.0;
                        // The discount is the discounted price over the original price, times ten,
                        // shown with one decimal. For example, 24 over 30 gives 0.8 × 10 = 8.0,
                        // shown as "8.0折". A discounted price of zero or less leaves it at 0.0.
                        if ( ( new Double( service.getPromotion().getPrice().get( position ).getDprice() ) ).doubleValue() > temp )
                        {
                            temp = ( Double.valueOf( service.getPromotion().getPrice().get( position ).getDprice() ) ).doubleValue()
                                            / (Double.valueOf( service.getPromotion().getPrice().get( position ).getOprice() ) ).doubleValue()
                                            * 10;
                        }
                        DecimalFormat df1 = new DecimalFormat("#0.0");
                        holderParent.discountText.setText(df1.format(temp) + "折");

                        binder.onPriceSelected(service.getPromotion().getPrice().get( position ).getDprice(),
                                        service.getPromotion().getPrice().get( position ).getOprice(), service
                                                        .getPromotion().getPrice().get( position ).getMonth());

                    }
                    else
                    {
                        //主动发行或者免费领取的产品显示原价
                        holderParent.selectBox.setChecked(true);
                        String normaltext = df.format(service.getPrice().get( position ).getPrice()) + "元";
                        holderParent.saleMoney.setText(normaltext);
                        holderParent.totalMoney.setText("");
                        holderParent.discountText.setText("");

                        // Plain prices report the same value as both old and new price, with the
                        // unit as the month count.
                        binder.onPriceSelected(service.getPrice().get( position ).getPrice(),
                                        service.getPrice().get( position ).getPrice(), service.getPrice().get( position )
                                                        .getUnit());

                    }
                    // Returning here keeps sign 1 and sign 3 rows out of the selectable-row
                    // handling below.
                    return;
                }

                if ( service.ispromo() )
                {
                    //购买的产品显示限时大优惠
                    String mOprice = "￥" + df.format( service.getPromotion().getPrice().get(position).getOprice() );
                    SpannableString strikeText = new SpannableString("(" + mOprice + ")");
                    strikeText.setSpan(new StrikethroughSpan(), 0, strikeText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    // Purchasable promotion rows put the month count first: 3 months at 24 gives
                    // "3个月/24.00元".
                    String promotiontext = service.getPromotion().getPrice().get( position ).getMonth() + "个月/"
                                    + df.format(service.getPromotion().getPrice().get( position ).getDprice()) + "元";
                    holderParent.saleMoney.setText(promotiontext);
                    holderParent.totalMoney.setText(strikeText);
                    //折扣
                    double temp = 0.0;
                    if ( ( new Double( service.getPromotion().getPrice().get( position ).getDprice() ) ).doubleValue() > temp )
                    {
                        temp = ( Double.valueOf( service.getPromotion().getPrice().get( position ).getDprice() ) ).doubleValue()
                                        / (Double.valueOf( service.getPromotion().getPrice().get( position ).getOprice() ) ).doubleValue()
                                        * 10;
                    }
                    DecimalFormat df1 = new DecimalFormat("#0.0");
                    holderParent.discountText.setText(df1.format(temp) + "折");
                    // Only the row flagged in selected is shown checked and reported to the
                    // binder, so the rebind after a tap reports the newly chosen row.
                    if ( selected != null && selected[position] )
                    {
                        holderParent.selectBox.setChecked(true);
                        binder.onPriceSelected(service.getPromotion().getPrice().get( position ).getDprice(),
                                        service.getPromotion().getPrice().get( position ).getOprice(), service
                                                        .getPromotion().getPrice().get( position ).getMonth());

                    }
                    else
                    {
                        holderParent.selectBox.setChecked(false);
                    }

                    // Tapping the row and tapping its checkbox run the same steps: clear every
                    // flag, set this row's flag, rebind all rows so only this one shows checked,
                    // then report this option straight away.
                    holderParent.serviceItem.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick( View v )
                        {
                            for ( int i = 0; i < selected.length; i++ )
                            {
                                selected[i] = false;
                                if ( i == position )
                                {
                                    selected[i] = true;
                                }
                            }

                            // notifyDataSetChanged rebinds every row, and the newly flagged row
                            // reports itself to the binder again from onBindViewHolder, so one tap
                            // can reach the binder more than once.
                            notifyDataSetChanged();
                            binder.onPriceSelected(service.getPromotion().getPrice().get( position ).getDprice(), service
                                            .getPromotion().getPrice().get( position ).getOprice(), service
                                            .getPromotion().getPrice().get( position ).getMonth());
                        }
                    });
                    // The clickable checkbox takes its own taps away from the row, so it needs the
                    // same handler. Any toggle it makes on its own is overwritten from selected
                    // when the rows rebind.
                    holderParent.selectBox.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick( View v )
                        {
                            for ( int i = 0; i < selected.length; i++ )
                            {
                                selected[i] = false;
                                if ( i == position )
                                {
                                    selected[i] = true;
                                }
                            }

                            notifyDataSetChanged();
                            binder.onPriceSelected(service.getPromotion().getPrice().get( position ).getDprice(), service
                                            .getPromotion().getPrice().get( position ).getOprice(), service
                                            .getPromotion().getPrice().get( position ).getMonth());
                        }
                    });
                }
                else
                {
                    //购买并不是打折的产品
                    String promotiontext = "" + df.format(service.getPrice().get( position ).getPrice());
                    // The price entry's unit serves as the month count: unit 12 at 98 gives
                    // "12个月/98.00元". The strike and discount texts are emptied because
                    // non-promotion rows have neither.
                    String temptext = service.getPrice().get( position ).getUnit() + "个月/" + promotiontext + "元";
                    holderParent.saleMoney.setText(temptext);
                    holderParent.totalMoney.setText("");
                    holderParent.discountText.setText("");
                    if ( selected != null && selected[position] )
                    {
                        holderParent.selectBox.setChecked(true);
                        binder.onPriceSelected(service.getPrice().get( position ).getPrice(), service.getPrice().get( position ).getPrice(),
                                        service.getPrice().get( position ).getUnit());
                    }
                    else
                    {
                        holderParent.selectBox.setChecked(false);
                    }
                    // Same single-choice handling as the promotion branch, but it reports the
                    // plain price twice along with its unit.
                    holderParent.serviceItem.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick( View v )
                        {
                            for ( int i = 0; i < selected.length; i++ )
                            {
                                selected[i] = false;
                                if ( i == position )
                                {
                                    selected[i] = true;
                                }
                            }

                            notifyDataSetChanged();
                            binder.onPriceSelected(service.getPrice().get( position ).getPrice(), service.getPrice().get( position ).getPrice(),
                                            service.getPrice().get( position ).getUnit());
                        }
                    });
                    holderParent.selectBox.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick( View v )
                        {
                            for ( int i = 0; i < selected.length; i++ )
                            {
                                selected[i] = false;
                                if ( i == position )
                                {
                                    selected[i] = true;
                                }
                            }

                            notifyDataSetChanged();
                            binder.onPriceSelected(service.getPrice().get( position ).getPrice(), service.getPrice().get( position ).getPrice(),
                                            service.getPrice().get( position ).getUnit());
                        }
                    });

                }
            }
            else
            {
                return;
            }

        }

        /**
         * Sign 1 gives exactly one row whatever the list length. Other signs give one row per
         * promotion price when promoted, otherwise one per plain price. With no service there are
         * no rows.
         */
        @Override
        public int getItemCount()
        {
            if ( service != null )
            {
                if ( service.ispromo() )
                {
                    if ( service.getSign() == 1 )
                    {
                        return 1;
                    }
                    return service.getPromotion().getPrice().size();
                }
                else
                {
                    if ( service.getSign() == 1 )
                    {
                        return 1;
                    }
                    return service.getPrice().size();
                }
            }
            return 0;
        }

        /**
         * Returning the position gives every row its own view type, so RecyclerView only reuses a
         * holder at the position it was created for.
         */
        @Override
        public int getItemViewType( int position )
        {
            return position;
        }

        /**
         * Sizes selected to match getItemCount for the same service, preselects the first row,
         * then stores the service and rebinds. Sign 1 always gets one true flag. A promoted
         * service with three prices gets {true, false, false}. An empty list gets a zero-length
         * array with nothing selected. A null service keeps the previous service and selection.
         */
        public void setService( Service service )
        {
            if ( service != null )
            {
                if ( service.getSign() == 1 )
                {
                    if ( service.ispromo() )
                    {
                        selected = new Boolean[1];
                        selected[0] = true;
                    }
                    else
                    {
                        selected = new Boolean[1];
                        selected[0] = true;
                    }
                }
                else if ( service.ispromo() )
                {
                    selected = new Boolean[service.getPromotion().getPrice().size()];
                    for ( int i = 0; i < service.getPromotion().getPrice().size(); i++ )
                    {
                        selected[i] = false;
                        if ( i == 0 )
                            selected[0] = true;
                    }
                }
                else
                {
                    selected = new Boolean[service.getPrice().size()];
                    for ( int i = 0; i < service.getPrice().size(); i++ )
                    {
                        selected[i] = false;
                        if ( i == 0 )
                            selected[0] = true;
                    }
                }
                // Stored only after selected is rebuilt, so the rebind always reads an array that
                // matches this service.
                this.service = service;
                notifyDataSetChanged();
            }

        }
    }



    /**
     * Caches one item_price row's children so binding doesn't repeat the lookups. serviceItem is
     * the whole clickable row, totalMoney holds the struck original price, and saleMoney holds the
     * shown price.
     */
    public class ServiceViewHolder extends RecyclerView.ViewHolder
    {
        public TextView totalMoney;
        public View serviceItem;
        public TextView discountText;
        public TextView saleMoney;
        public CheckBox selectBox;

        public ServiceViewHolder( View view )
        {
            super(view);
            selectBox = (CheckBox) view.findViewById(R.id.select_button);
            saleMoney = (TextView) view.findViewById(R.id.money_singn_sale);
            discountText = (TextView) view.findViewById(R.id.tv_discoint_sale);
            serviceItem = view.findViewById(R.id.item_service);
            totalMoney = (TextView) view.findViewById(R.id.pars_money);
        }
    }
}
