/*
 * Puts child adapters behind one position space. A position is either a header, found by its
 * sectionedPosition, or an item, which itemIndex and locate map to an adapter and a position
 * inside it. getItemViewType issues its own type for each (adapter, child type) pair, so
 * onCreateViewHolder and onBindViewHolder can hand the work back to the right child. There are no
 * headers until setSections is called.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Shows the items of several adapters one after the other in one RecyclerView, with a header row
 * before each section. A section's first position counts items of the joined list, headers left
 * out: with 3 photos and 2 samples the sections start at 0, 3 and 5.
 */
public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class Section {
        public final int firstPosition;
        public final CharSequence title;
        // Position of the header row in this adapter, headers included
        public int sectionedPosition;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;

        public HeaderViewHolder(View view, int textViewId) {
            super(view);
            titleView = view.findViewById(textViewId);
        }
    }

    /**
     * Negative, so it never equals a type index from viewTypes, which starts at 0.
     */
    public static final int HEADER_TYPE = -1;

    public final Context context;
    public final int headerLayout;
    public final int headerTextViewId;
    public final RecyclerView.Adapter[] adapters;
    /**
     * Sorted by firstPosition once setSections has run.
     */
    public Section[] sections = new Section[0];
    // Each view type handed out here stands for one (adapter, child view type) pair
    public final List<int[]> viewTypes = new ArrayList<>();

    public SectionAdapter(Context context, int headerLayout, int headerTextViewId, RecyclerView.Adapter<?>... adapters) {
        this.context = context;
        this.headerLayout = headerLayout;
        this.headerTextViewId = headerTextViewId;
        this.adapters = adapters;
        // The child adapters are not attached to the view, so their changes are passed on here
        for (RecyclerView.Adapter<?> adapter : adapters) {
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    // Any child change reloads every row, since each child position is shifted by
                    // the headers before it.
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void setSections(Section[] newSections) {
        // Cloned so sorting leaves the caller's array in its order, though the Section objects are
        // shared and get their sectionedPosition written.
        sections = newSections.clone();
        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section a, Section b) {
                return Integer.compare(a.firstPosition, b.firstPosition);
            }
        });
        // After sorting, i is the number of headers before this one, so sections at 0 and 3 get
        // header rows 0 and 4.
        for (int i = 0; i < sections.length; i++) {
            sections[i].sectionedPosition = sections[i].firstPosition + i;
        }
        notifyDataSetChanged();
    }

    public Section sectionAt(int position) {
        // Linear scan; null means the position holds an item.
        for (Section section : sections) {
            if (section.sectionedPosition == position) {
                return section;
            }
        }
        return null;
    }

    // Position in the joined item list, headers left out
    public int itemIndex(int position) {
        int headers = 0;
        for (Section section : sections) {
            // With headers at rows 0 and 4, position 5 has two headers before it and maps to item
            // 3.
            if (section.sectionedPosition < position) {
                headers++;
            }
        }
        return position - headers;
    }

    // Returns {adapter index, position in that adapter}
    public int[] locate(int position) {
        int index = itemIndex(position);
        // Subtracts each adapter's count in turn: with 3 and 2 items, item 3 is past the first
        // adapter and becomes position 0 of the second.
        for (int i = 0; i < adapters.length; i++) {
            int count = adapters[i].getItemCount();
            if (index < count) {
                return new int[]{i, index};
            }
            index -= count;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // One row per section plus all child items: 2 headers with 3 + 2 items give 7.
        int count = sections.length;
        for (RecyclerView.Adapter<?> adapter : adapters) {
            count += adapter.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (sectionAt(position) != null) {
            return HEADER_TYPE;
        }
        int[] location = locate(position);
        int childType = adapters[location[0]].getItemViewType(location[1]);
        // Linear search. The list only grows, so a type number stays tied to the same pair for the
        // life of this adapter.
        for (int type = 0; type < viewTypes.size(); type++) {
            if (viewTypes.get(type)[0] == location[0] && viewTypes.get(type)[1] == childType) {
                return type;
            }
        }
        viewTypes.add(new int[]{location[0], childType});
        return viewTypes.size() - 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_TYPE) {
            View view = LayoutInflater.from(context).inflate(headerLayout, parent, false);
            return new HeaderViewHolder(view, headerTextViewId);
        }
        // viewType here is an index issued by getItemViewType, so its pair has already been
        // recorded.
        int[] type = viewTypes.get(viewType);
        return adapters[type[0]].onCreateViewHolder(parent, type[1]);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Section section = sectionAt(position);
        // The cast holds because getItemViewType returns HEADER_TYPE for exactly the rows
        // sectionAt finds.
        if (section != null) {
            ((HeaderViewHolder) holder).titleView.setText(section.title);
            return;
        }
        int[] location = locate(position);
        // The child binds with its own position and never sees the headers.
        adapters[location[0]].onBindViewHolder(holder, location[1]);
    }
}
