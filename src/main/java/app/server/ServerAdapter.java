/*
 * Shows the fixed country list as rows with a flag and a name, and highlights the row whose name
 * matches the country held by SelectedServer's shared instance. Tapping a row writes that country
 * into the shared instance and repaints the cached row views. When a ServerActivity is attached
 * through server, the tap also lets that activity decide whether to leave. Row views are kept in
 * itemViews in inflation order, and selection treats index i of that list as the view for position
 * i.
 */
package app.server;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evredex.vpn.R;
import com.evredex.vpn.ui.ServerActivity;

import java.util.ArrayList;
import java.util.List;

public class ServerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list, held by reference; the row count and row names are read from it.
     */
    public List<String> countries;
    /**
     * Every row view inflated, appended in creation order and never removed.
     */
    public List<View> itemViews;
    /**
     * Optional host screen; selectCountry calls it only when it is non-null.
     */
    public ServerActivity server = null;

    public ServerAdapter(List<String> countries) {
        this.countries = countries;
        this.itemViews = new ArrayList<>();
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_server, parent, false);
        // Recorded so selectCountry can restyle rows directly, without going through their
        // holders.
        itemViews.add(itemView);
        return new CountryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CountryViewHolder countryHolder = (CountryViewHolder) holder;

        // The listener is set again on every bind, so a recycled holder reports its current layout
        // position when tapped.
        countryHolder.layout.setOnClickListener((view) -> selectCountry(countryHolder, view) );

        // A name outside the six cases falls to default and keeps whatever icon the recycled view
        // already had.
        String country = countries.get(holder.getLayoutPosition());
        switch (country) {
            case "United States":
                countryHolder.icon.setBackgroundResource(R.drawable.us);
                break;
            case "United Kingdom":
                countryHolder.icon.setBackgroundResource(R.drawable.uk);
                break;
            case "Spain":
                countryHolder.icon.setBackgroundResource(R.drawable.es);
                break;
            case "Norway":
                countryHolder.icon.setBackgroundResource(R.drawable.no);
                break;
            case "France":
                countryHolder.icon.setBackgroundResource(R.drawable.fr);
                break;
            case "Australia":
                countryHolder.icon.setBackgroundResource(R.drawable.au);
                break;
            default:
                break;
        }
        countryHolder.countryText.setText(countries.get (holder.getLayoutPosition()));
        // The selected row gets the "1" backgrounds and every other row the "0" ones; both
        // branches set both views, so a recycled row does not keep an old highlight.
        if(SelectedServer.getInstance().country == countries.get (holder.getLayoutPosition())) {
            countryHolder.layout.setBackgroundResource(R.drawable.node_bg1);
            countryHolder.selectView.setBackgroundResource(R.drawable.node_btn1);
        }
        else {
            countryHolder.layout.setBackgroundResource(R.drawable.node_bg0);
            countryHolder.selectView.setBackgroundResource(R.drawable.node_btn0);
        }
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    /**
     * Ids equal positions, so an id follows the position, not the country shown there.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public class CountryViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout layout;
        public ImageView icon;
        public TextView countryText;
        public ImageView selectView;

        public CountryViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.layout);
            icon = view.findViewById(R.id.icon);
            countryText = view.findViewById(R.id.country);
            selectView = view.findViewById(R.id.select);
        }
    }
    /**
     * Walks every position; the tapped one, matched by layout position, is highlighted and stored
     * as the selected country, and all others are cleared. Example with six countries and a tap on
     * position 2: views 0, 1, 3, 4 and 5 get node_btn0 and node_bg0, view 2 gets node_btn1 and
     * node_bg1, and the shared country becomes "Spain".
     */
    private void selectCountry(CountryViewHolder holder, View view) {
        for(int i=0;i<countries.size();i++) {
            try{
               if (i == holder.getLayoutPosition()) {
                   // Fewer views may have been inflated than there are countries, so the index is
                   // checked before use.
                   if(i<this.itemViews.size()) {
                       this.itemViews.get(i).findViewById(R.id.select).setBackgroundResource(R.drawable.node_btn1);
                       this.itemViews.get(i).findViewById(R.id.layout).setBackgroundResource(R.drawable.node_bg1);
                   }
                   SelectedServer.getInstance().country=countries.get(i);
                   // This may finish the host activity; the loop still goes on over the remaining
                   // positions.
                   if(this.server!=null)
                       this.server.backIfConnected();
               }
               else {
                   if(i<this.itemViews.size()) {
                       this.itemViews.get(i).findViewById(R.id.select).setBackgroundResource(R.drawable.node_btn0);
                       this.itemViews.get(i).findViewById(R.id.layout).setBackgroundResource(R.drawable.node_bg0);
                   }
               }
               // Requests a rebind so onBindViewHolder derives each row's style again from the
               // shared country.
               notifyDataSetChanged();
            }
            catch(Throwable e) {
            }
        }
    }
}
