/*
 * Backs the tabbed file picker: the pager adapter creates one PageFragment per tab, and each page
 * lists the matching DataLibrary list and toggles rows in one selection set shared by all pages.
 * Every change to that set is reported to the ItemClickListener, so the host can keep its own list
 * of chosen items. Pages reach the set through the adapter their parent FileToSendFragment holds,
 * and the page last resumed registers itself as the Select All target.
 */
package app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.send;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.lock.hidedata.cleaner.filetransfer.R;
import app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.library.DataLibrary;
import app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.library.SingleItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The four pages of the file choice screen, in the order of its tab titles: videos, apps, images,
 * audios. The selection lives here, so it outlasts a page whose fragment the pager drops.
 */
public class FileToSendAdapter extends FragmentStateAdapter {

    private final ItemClickListener mItemClickListener;
    /**
     * Matches items by object identity, since SingleItem defines no equals or hashCode; a
     * selection stays valid only while DataLibrary keeps the same objects.
     */
    private final Set<SingleItem> mSelectedItems = new HashSet<>();

    public FileToSendAdapter(@NonNull Fragment fragment, ItemClickListener itemClickListener) {
        super(fragment);
        mItemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Only the position goes into the arguments; the page looks up its items again when its
        // view is created, so a recreated page needs no item data saved.
        PageFragment pageFragment = new PageFragment();
        Bundle args = new Bundle();
        args.putInt(PageFragment.ARG_POSITION, position);
        pageFragment.setArguments(args);
        return pageFragment;
    }

    @Override
    public int getItemCount() {
        // Fixed at four to match the cases of itemsOfPage; any other position would fall through
        // to audios.
        return 4;
    }

    /**
     * Reads the static lists at call time, so a page shows whatever DataLibrary built last, or an
     * empty list before any build.
     */
    static List<SingleItem> itemsOfPage(int position) {
        switch (position) {
            case 0:
                return DataLibrary.videos;
            case 1:
                return DataLibrary.apps;
            case 2:
                return DataLibrary.images;
            default:
                return DataLibrary.audios;
        }
    }

    /**
     * One page: a list whose rows toggle selection on tap. While it is the page shown (resumed)
     * it answers Select All.
     */
    public static class PageFragment extends Fragment implements SelectAllButtonClickListener {

        static final String ARG_POSITION = "position";

        private List<SingleItem> mItems;
        private FileToSendAdapter mPagerAdapter;
        private RowsAdapter mRowsAdapter;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.page_file_to_send, container, false);

            mItems = itemsOfPage(requireArguments().getInt(ARG_POSITION));
            // The pager's adapter is the one FileToSendFragment holds.
            mPagerAdapter = ((FileToSendFragment) requireParentFragment()).fileToSendAdapter;

            mRowsAdapter = new RowsAdapter();
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(mRowsAdapter);
            return recyclerView;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Registering on resume hands Select All to the page in view, because ViewPager2
            // resumes only its current page.
            FileToSendFragment.setOnSelectAllClickListener(this);
        }

        @Override
        public void onSelectAllClick() {
            // Items already selected are not reported again.
            for (SingleItem singleItem : mItems) {
                if (mPagerAdapter.mSelectedItems.add(singleItem)) {
                    mPagerAdapter.mItemClickListener.onItemClickAdd(singleItem);
                }
            }
            // Whole-list refresh so every checkbox on this page redraws as checked.
            mRowsAdapter.notifyDataSetChanged();
        }

        private class RowsAdapter extends RecyclerView.Adapter<RowViewHolder> {

            @NonNull
            @Override
            public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_to_send, parent, false);
                RowViewHolder holder = new RowViewHolder(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time from the holder, since the listener
                        // is set once per holder and holders are reused for other rows.
                        int position = holder.getAdapterPosition();
                        // NO_POSITION means the row is being removed or the data changed since the
                        // last layout; the click is then ignored.
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        SingleItem singleItem = mItems.get(position);
                        // remove doubles as the test: true means the item was selected, so it is
                        // now deselected and reported; otherwise it is added and reported.
                        if (mPagerAdapter.mSelectedItems.remove(singleItem)) {
                            mPagerAdapter.mItemClickListener.onItemClickDelete(singleItem);
                        } else {
                            mPagerAdapter.mSelectedItems.add(singleItem);
                            mPagerAdapter.mItemClickListener.onItemClickAdd(singleItem);
                        }
                        // Redraws only this row so its checkbox follows the set.
                        notifyItemChanged(position);
                    }
                });
                return holder;
            }

            @Override
            public void onBindViewHolder(@NonNull RowViewHolder holder, int position) {
                SingleItem singleItem = mItems.get(position);
                holder.title.setText(singleItem.getItemTitle());
                // The checkbox mirrors the shared set, not its own state, so a reused row never
                // carries another item's check.
                holder.checkBox.setChecked(mPagerAdapter.mSelectedItems.contains(singleItem));
            }

            @Override
            public int getItemCount() {
                return mItems.size();
            }
        }

        private static class RowViewHolder extends RecyclerView.ViewHolder {
            final TextView title;
            final CheckBox checkBox;

            RowViewHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.fileToSend_item_title);
                checkBox = itemView.findViewById(R.id.fileToSend_item_checkBox);
            }
        }
    }
}
