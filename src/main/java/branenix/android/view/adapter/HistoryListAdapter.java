/*
 * Renders saved search criteria as two-line history rows. Each list element is an Object[] of
 * search parameters read at fixed positions. getView builds a type line and a summary line. The
 * summary holds the contract label, price range with currency, area range, rooms and, for type 2,
 * a plot range. The contract label is picked from the forSale array loaded once in the
 * constructor.
 */
package branenix.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import branenix.android.Application;
import branenix.android.R;
import branenix.android.utils.Helper;

import java.util.ArrayList;

public class HistoryListAdapter extends BaseAdapter {

    /**
     * A raw list. Every element must be an Object[] holding Integer or Boolean values at the
     * positions getView reads, with the currency id as the last element.
     */
    private final ArrayList history;
    private Context context;
    String[] contract;

    public HistoryListAdapter(Context context, ArrayList history) {
        this.history = history;
        this.context = context;

        // getView indexes this array at 0, 1 or 2, so the resource needs at least three entries.
        contract = context.getResources().getStringArray(R.array.forSale);


    }

    @Override
    public int getCount() {
        return history.size();
    }

    @Override
    public Object getItem(int position) {
        return history.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.history_item, null);

            // Set all typefaces
            TextView tv = (TextView) view.findViewById(R.id.historyTypeLabel);
            tv.setTypeface(Application.getDefaultBoldTypeface());

            tv = (TextView) view.findViewById(R.id.historyPriceLabel);
            tv.setTypeface(Application.getDefaultTypeface());

        } else {
            view = convertView;
        }

        Object criteria[] = (Object[]) getItem(position);

        StringBuilder builder = new StringBuilder();

        // criteria[0] chooses the label: 4 maps to entry 0, 2 to entry 1, and any other value to
        // entry 2.
        int index = 2;

        if ((Integer) criteria[0] == 4) {
            index = 0;
        } else if ((Integer) criteria[0] == 2) {
            index = 1;
        }

        String contractType = contract[index];

        // Only when position 5 is 0 and position 6 is exactly 1000000001 does the summary show the
        // contract label alone. Otherwise it shows the label, then the lower and upper formatted
        // values joined by " - ", then the currency. An upper value of 1000000001 is written as
        // "max".
        if (criteria[5].equals(0) && criteria[6].equals(1000000001)) {
            builder.append(contractType);
        } else {
            builder.append(String.format("%s %s %s", contractType, Helper.getFormatedPrice((Integer) criteria[5]) + " - " + (criteria[6].equals(1000000001) ? "max" : Helper.getFormatedPrice((Integer) criteria[6])), Helper.getCurrencyString((Integer) criteria[criteria.length - 1])));
        }
        // The area range is appended when either bound differs from 0 and 1000000001. It uses the
        // same "max" rule.
        if (!criteria[9].equals(0) || !criteria[10].equals(1000000001)) {
            builder.append(String.format(", %s %s", Helper.getFormatedPrice((Integer) criteria[9]) + " - " + (criteria[10].equals(1000000001) ? "max" : Helper.getFormatedPrice((Integer) criteria[10])), context.getString(R.string.area_empty)));
        }
        // A rooms value of 0 adds nothing.
        if (!criteria[7].equals(0)) {
            builder.append(String.format(", %s %s", context.getString(R.string.label_selector_rooms), Helper.getRoomsString((Integer) criteria[7])));
        }
        // The plot range is considered only when the type at position 3 equals 2.
        if (criteria[3].equals(2) && (!criteria[11].equals(0) || !criteria[12].equals(1000000001))) {
            builder.append(String.format(", %s %s %s", context.getString(R.string.plot), Helper.getFormatedPrice((Integer) criteria[11]) + " - " + (criteria[12].equals(1000000001) ? "max" : Helper.getFormatedPrice((Integer) criteria[12])), context.getString(R.string.area_empty)));
        }

        TextView tv = (TextView) view.findViewById(R.id.historyTypeLabel);
        // equals(true) compares against a boxed Boolean, so any value other than Boolean true
        // leaves the suffix off.
        tv.setText(getTypeLabel((Integer) criteria[3]) + ((criteria[1].equals(true) ? " - " + context.getString(R.string.label_selector_state) : "")));

        tv = (TextView) view.findViewById(R.id.historyPriceLabel);
        tv.setText(builder);

        return view;
    }

    /**
     * Returns null for any type id not listed in the switch.
     */
    private String getTypeLabel(int typeId) {
        String label = null;
        switch (typeId) {
            case 1:
                label = context.getString(R.string.type_1);
                break;
            case 2:
                label = context.getString(R.string.type_2);
                break;
            case 4:
                label = context.getString(R.string.type_4);
                break;
            case 5:
                label = context.getString(R.string.type_5);
                break;
            case 6:
                label = context.getString(R.string.type_6);
                break;
            case 10:
                label = context.getString(R.string.type_10);
                break;
            case 11:
                label = context.getString(R.string.type_11);
                break;
            case 15:
                label = context.getString(R.string.type_15);
                break;
        }
        return label;
    }

}
