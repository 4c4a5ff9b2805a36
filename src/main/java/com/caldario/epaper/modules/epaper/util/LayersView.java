/*
 * Shows a book's chapter catalogue as a collapsible tree of up to three levels, built from nested
 * view rows and not from a list adapter. setCatalogueInfos or setNodes fills a flat node list, and
 * rebuildTree turns it into rows. Each parent row owns a hidden container whose view id is the
 * node id, so a child row is placed by looking up its parent's id. Leaf rows show a lock, a
 * progress circle or the plain icon, based on the exam flag, the form value, the unlock list and a
 * matching download record. These inputs are only read during a rebuild, so set them before it
 * runs.
 */
package com.caldario.epaper.modules.epaper.util;

import com.caldario.epaper.R;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldario.epaper.modules.epaper.bean.CatalogueInfo;
import com.caldario.epaper.modules.epaper.bean.Node;
import com.caldario.epaper.modules.epaper.bean.PackageInfo;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.epaper.util.download.ProgressCircle;
import com.caldario.libs.utils.CWLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds its rows directly as children of this LinearLayout, one per top-level node, with deeper
 * levels nested inside them.
 */
public class LayersView extends LinearLayout {
    private OnItemClickListener itemClickListener;
    private Context context;
    /**
     * Flat list of nodes in depth-first order: each root, then its children, then each child's
     * children. rebuildTree depends on this order so that a parent's container exists before its
     * children look it up.
     */
    private List<Node> nodes = new ArrayList<Node>();
    /**
     * Top-level row views only, in their current on-screen order; toggleSort reverses and re-adds
     * them.
     */
    private List<View> views = new ArrayList<View>();
    /**
     * Download records matched to leaf rows by chapter id; setting this list does not redraw, so
     * call it before the rows are built.
     */
    private List<DownLoadInfo> downLoadInfos;

    private LayoutInflater inflater;
    private List<CatalogueInfo> catalogueInfos;
    /**
     * Chapter ids that stay unlocked when examType is 1; compared by exact string equality.
     */
    private List<String> bookchapters;

    private boolean sortAscending = true; // 章节排序类型 顺序或者是逆序

    private boolean showHelpItem;
    /**
     * Leaf rows hide their right-hand icon (INVISIBLE, so the space is kept) when this is 1, 2 or
     * 4.
     */
    private int form;
    /**
     * Value 1 turns on locking of leaf chapters that are not in bookchapters.
     */
    private int examType;

    public LayersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    /**
     * 设置章节的相关信息
     */
    public void setCatalogueInfos(List<CatalogueInfo> catalogueInfos) {
        // Replaces the whole node list and redraws at once, so the unlock list, download list,
        // form and exam type should already be set.
        this.catalogueInfos = catalogueInfos;
        buildNodeTree(catalogueInfos);
        rebuildTree();
    }

    public void setBookchapters(List<String> bookchapters) {
        this.bookchapters = bookchapters;
    }

    public void setForm(int form) {
        this.form = form;
    }

    public void setKaoShi(int exeman) {
        this.examType = exeman;
    }

    /** 设置章节排序状态 */
    public void setSortState(boolean sortState) {
        // Only stores the flag; the rows are not reordered here.
        this.sortAscending = sortState;
    }

    /**
     * Returns false when no unlock list has been set, so with examType 1 every leaf is then
     * treated as locked.
     */
    private boolean containsBookchapter(String id) {
        if (bookchapters != null) {
            for (int i = 0; i < bookchapters.size(); i++) {
                Log.d("xinxi", "-----这个id-----" + bookchapters.get(i) + "------" + id);
                if (bookchapters.get(i).equals(id)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 目录排序 (正序和逆序)
     */
    public boolean toggleSort() {
        // Reverses the current on-screen order without reading sortAscending, so the flag stays
        // correct only if it matched the order shown. A rebuild puts the rows back in node-list
        // order.
        Collections.reverse(views);
        this.removeAllViews();
        int size = views.size();
        for (int i = 0; i < size; i++) {
            this.addView(views.get(i));
        }

        // 切换章节排序的状态
        if (sortAscending) {
            this.sortAscending = false;
        } else {
            this.sortAscending = true;
        }
        // Returns the new state, for example true after a second call when the start state was
        // true.
        return sortAscending;
    }

    private void init(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * rebuild 树
     */
    public void rebuildTree() {
        // Clears both the cached top-level rows and the layout so that rows from a previous build
        // are not kept or shown twice.
        views.clear();
        final int size = nodes.size();
        this.removeAllViews();

        for (int i = 0; i < size; i++) {
            final Node node = nodes.get(i);
            // A parent id of 0 marks a root; every other node is placed under its parent's
            // container.
            if (node.getpId() == 0) {
                // With showHelpItem on, every root uses the first-level layout and a toggle click
                // handler, even one without children. Only childless roots otherwise get a leaf
                // row that reports clicks to the listener.
                View view =

                // 如果有子节点或者是疑问帮助项 那么它就有子控件 设置子条布局
                (node.getChildren() != null && node.getChildren().size() > 0) || showHelpItem ? createFirstLevelView(node)

                // 否则就是一个根节点
                        : createLastItemView(node, true);

                if ((node.getChildren() != null && node.getChildren().size() > 0) || showHelpItem) {
                    view.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            toggleChildren(node.getId(), view, node);
                        }
                    });
                } else {
                    view.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(node, view);
                            }
                        }
                    });
                }

                this.addView(view);
                // The child container goes inside the row's first_lin area. A help row built from
                // dis_content may not have that area, so the null check skips it.
                if (node.getChildren() != null && node.getChildren().size() > 0) {
                    LinearLayout layout = (LinearLayout) view.findViewById(R.id.first_lin);
                    if (layout != null) {
                        layout.addView(createChildContainer(node.getId()));
                        // The container starts GONE, so this first toggle opens it: each branch is
                        // shown expanded after a build.
                        toggleChildren(node.getId(), view, node);

                    }
                }
                this.views.add(view);

            } else {
                // Finds the container created for the parent node. If none exists, for example
                // when the parent came later in the list or its row lacks first_lin, this node and
                // its subtree are not drawn.
                LinearLayout layout = (LinearLayout) findViewById(node.getpId());
                if (layout != null) {
                    if (node.getChildren() != null && node.getChildren().size() > 0) {
                        View view = createScoItemView(node);
                        layout.addView(view);

                        view.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                toggleChildren(node.getId(), view, node);
                            }
                        });

                        // The second-level container is added as a sibling right after its row,
                        // inside the parent's container, and is opened at once just like a root's.
                        layout.addView(createChildContainer(node.getId()));
                        toggleChildren(node.getId(), view, node);
                    } else {
                        View view = createLastItemView(node, false);
                        layout.addView(view);

                        view.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (itemClickListener != null) {
                                    itemClickListener.onItemClick(node, view);
                                }
                            }
                        });

                    }
                }
            }
        }
    }

    /**
     * Shows or hides the container whose id is the node id and swaps whichever arrow icon the row
     * has. The but_lin view is hidden while open and shown while closed.
     */
    private void toggleChildren(int id, View view, Node node) {

        // Searches this whole tree, so node ids must be unique among the views here for the right
        // container to be found.
        final LinearLayout layout = (LinearLayout) findViewById(id);

        final ImageView itemIconImg = (ImageView) view.findViewById(R.id.item_iocn);
        final ImageView itemScoIconImg = (ImageView) view.findViewById(R.id.sco_item_iocn);
        final View butLin = view.findViewById(R.id.but_lin);

        // Rows without a container, such as a childless root when showHelpItem is on, change no
        // icons. They can still reach the dial step below.
        if (layout != null) {
            if (layout.getVisibility() == View.GONE) {

                if (itemIconImg != null) {
                    itemIconImg.setImageResource(R.drawable.more_iocn_check);
                }

                if (itemScoIconImg != null) {
                    itemScoIconImg.setImageResource(R.drawable.zhuangkai);
                }

                if (butLin != null) {
                    butLin.setVisibility(View.GONE);
                }
                layout.setVisibility(View.VISIBLE);
            } else {
                layout.setVisibility(View.GONE);

                if (itemIconImg != null) {
                    itemIconImg.setImageResource(R.drawable.more_iocn);
                }

                if (itemScoIconImg != null) {
                    itemScoIconImg.setImageResource(R.drawable.shouqi);
                }

                if (butLin != null) {
                    butLin.setVisibility(View.VISIBLE);
                }
            }
        }
        // 如果是疑问帮助项
        if (node.isLastItem()) {
            // 拨打客服电话
            Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
            // Opens the dialer with the service number from resources; nothing is dialled until
            // the user confirms.
            phoneIntent.setData(Uri.parse("tel:" + context.getString(R.string.service_phone)));
            phoneIntent.putExtra("INTENT_FLAG_SOURCE", true);
            context.startActivity(phoneIntent);
        }
    }

    /**
     * 设置是否显示疑问帮助项
     */
    public void setNodes(List<Node> nodes, boolean showHelpItem) {
        // The list is kept by reference, so the help node below is appended to the same list
        // object the caller passed in.
        this.nodes = nodes;
        this.showHelpItem = showHelpItem;

        if (showHelpItem) {
            Node node = new Node(1, new PackageInfo(1, 1, "有疑问",
                    "如有疑问，请拨打客服电话。"), true);
            this.nodes.add(node);
        }

        rebuildTree();
    }

    /**
     * Redraws the tree with the current data; same as {@link #rebuildTree()}.
     */
    public void refresh() {
        rebuildTree();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    // 如果是第一条 添加子容器
    private LinearLayout createChildContainer(int id) {
        // Empty vertical container that starts hidden; its id is the node id, which is how
        // children and toggleChildren find it.
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        layout.setOrientation(VERTICAL);
        layout.setId(id);
        layout.setVisibility(View.GONE);
        return layout;
    }

    // 如果是第一条 添加条布局
    private View createFirstLevelView(Node node) {
        View view = inflater.inflate(R.layout.tree_first_item, null);
        TextView title = (TextView) view.findViewById(R.id.tree_title);
        ImageView itemIcon = (ImageView) view.findViewById(R.id.item_iocn);

        // 如果该节点额目录信息不为空，那么就是普通节点
        if (node.getCatalogueInfo() != null) {
            title.setText(node.getCatalogueInfo().getName());
        } else {
            // 如果该节点不是目录信息那么就是疑问帮助项
            if (node.getPackageInfo() != null) {
                view = createPackageView(node);
            }
        }

        return view;
    }

    /**
     * Help row: package title and content text, plus an extra icon when the node reports
     * isLastItem.
     */
    private View createPackageView(Node node) {
        View view = inflater.inflate(R.layout.dis_content, null);
        TextView title = (TextView) view.findViewById(R.id.tree_title);
        TextView desc = (TextView) view.findViewById(R.id.tree_des);
        title.setText(node.getPackageInfo().getTitle());
        desc.setText(node.getPackageInfo().getContent());

        if (node.isLastItem()) {
            View lastIconLayout = view.findViewById(R.id.last_item_iocn);
            lastIconLayout.setVisibility(View.VISIBLE);
        }

        return view;
    }

    // 如果是一级节点 那么 就填充一级子节点 , 并且设置内容
    private View createScoItemView(Node node) {
        // Middle-level row with an expand arrow; its title is left as in the layout when there is
        // no catalogue info.
        View view = inflater.inflate(R.layout.tree_sco_item, null);
        TextView title = (TextView) view.findViewById(R.id.tree_title);
        // 如果有 目录信息
        if (node.getCatalogueInfo() != null) {
            title.setText(node.getCatalogueInfo().getName());
        }
        return view;
    }

    // 如果是二级 节点 那么就填充最底层节点 设置 内容
    private View createLastItemView(Node node, boolean isBook) {

        View view = inflater.inflate(R.layout.tree_last_item, null);

        TextView title = (TextView) view.findViewById(R.id.tree_title);

        // 没有子节点的根节点显示前置图标，否则三级节点增加左边距
        if (isBook) {
            View tempIcon = view.findViewById(R.id.temp_iocn);
            tempIcon.setVisibility(View.VISIBLE);
        } else {

            if (node.getParent() != null && node.getParent().getParent() != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
                params.setMargins(context.getResources().getDimensionPixelSize(R.dimen.linearn_margin),
                        0, 0, 0);
                title.setLayoutParams(params);
            }

        }

        // 获取到目录信息 然后根据目录信息去找出对用的 下载信息
        final CatalogueInfo catalogueInfo = node.getCatalogueInfo();

        if (catalogueInfo != null) {
            // 如果目录信息不为空 那么就设置文本内容
            title.setText(catalogueInfo.getName());
        }

        final DownLoadInfo downloadInfo = findDownLoadInfo(catalogueInfo);

        final ProgressCircle progressPb = (ProgressCircle) view
                .findViewById(R.id.directory_item_min_pb);
        final ImageView icon = (ImageView) view.findViewById(R.id.item_iocn);

        // catalogueInfo must be non-null here when examType is 1, and in findDownLoadInfo when a
        // download list is set. With bookchapters null, every leaf is locked. A redraw after the
        // unlock list arrives unlocks the node again.
        node.setSuo(false);
        // Lock rules run first, then the form check, then the download status. With examType 1,
        // form 2 and an unlocked chapter, for example, the icon is hidden and download progress is
        // never shown.
        if (examType == 1 && !containsBookchapter(catalogueInfo.getId())) {
            icon.setImageResource(R.drawable.suo);
            node.setSuo(true);
            if (form == 2 || form == 1 || form == 4) {
                icon.setVisibility(View.INVISIBLE);
            }
        } else if (form == 2 || form == 1 || form == 4) {
            icon.setVisibility(View.INVISIBLE);
        } else if (downloadInfo != null) {
            // Only statuses 2 to 5 switch the row to the progress circle; any other status, or no
            // record, keeps the default icon.
            switch (downloadInfo.getStatus()) {
                case 2:
                case 3:
                case 4:
                case 5:
                    if (downloadInfo != null) {
                        final ItemHolder holder = new ItemHolder();
                        holder.progress = progressPb;
                        holder.icon = icon;

                        holder.speedText = (TextView) view.findViewById(R.id.down_speed__tv);
                        holder.sizeText = (TextView) view.findViewById(R.id.size_tv);
                        updateDownloadState(downloadInfo, holder);
                    }
                    break;
            }

        }
        return view;
    }

    // 构建书籍树
    private void buildNodeTree(List<CatalogueInfo> catalogueInfoList) {

        // Clears the current node list in place before refilling it.
        this.nodes.clear();

        for (int i = 0; i < catalogueInfoList.size(); i++) {
            // 根据pid等于0 就构建根节点信息
            Node rootNode = new Node(
                    Integer.valueOf(catalogueInfoList.get(i).getId()), 0, catalogueInfoList.get(i),
                    null);
            this.nodes.add(rootNode);

            // 如果层级 大于1 那么就构建一级子节点信息
            if (catalogueInfoList.get(i).getChildren() != null
                    && catalogueInfoList.get(i).getChildren().size() > 0) {

                List<Node> rchildren = new ArrayList<Node>();
                for (int j = 0; j < catalogueInfoList.get(i).getChildren().size(); j++) {

                    Node sonNode = new Node(
                            Integer.valueOf(catalogueInfoList.get(i).getChildren().get(j).getId()),
                            rootNode.getId(), catalogueInfoList.get(i).getChildren().get(j), null);
                    sonNode.setParent(rootNode);
                    rchildren.add(sonNode);

                    // Adding each child right after its parent, before its own children, gives the
                    // depth-first order rebuildTree needs.
                    this.nodes.add(sonNode);

                    // 构建二级子节点 最下层知道
                    if (catalogueInfoList.get(i).getChildren().get(j).getChildren() != null
                            && catalogueInfoList.get(i).getChildren().get(j).getChildren().size() > 0) {

                        List<Node> lchildren = new ArrayList<Node>();
                        for (int k = 0; k < catalogueInfoList.get(i).getChildren().get(j)
                                .getChildren().size(); k++) {

                            Node leafNode = new Node(
                                    Integer.valueOf(catalogueInfoList.get(i).getChildren().get(j)
                                            .getChildren().get(k).getId()), sonNode.getId(),
                                    catalogueInfoList.get(i).getChildren().get(j).getChildren()
                                            .get(k), null);
                            leafNode.setParent(sonNode);
                            lchildren.add(leafNode);

                            this.nodes.add(leafNode);
                        }
                        sonNode.setChildren(lchildren);
                    }
                }
                rootNode.setChildren(rchildren);
            }
        }
    }

    /**
     * Linear search that returns the first record whose chapter id equals the catalogue id. It
     * returns null when the list is unset, empty or has no match.
     */
    private DownLoadInfo findDownLoadInfo(CatalogueInfo catalogueInfo) {
        if (downLoadInfos != null && downLoadInfos.size() > 0) {
            for (int i = 0; i < downLoadInfos.size(); i++) {
                Log.d("xixin",
                        "--------getLastViewgetDownLoadInfo-----"
                                + downLoadInfos.get(i).getChapterId()
                                + "-------" + catalogueInfo.getId());
                if (downLoadInfos.get(i).getChapterId().equals(catalogueInfo.getId())) {
                    DownLoadInfo downloadInfo = downLoadInfos.get(i);
                    Log.d("xixin", "--------getLastViewgetDownLoadInfo-----"
                            + downloadInfo.getStatus());
                    return downloadInfo;
                }
            }
        }
        return null;
    }

    /**
     * Views of one leaf row that updateDownloadState changes.
     */
    private class ItemHolder {
        public ImageView icon;
        public ProgressCircle progress;
        public TextView sizeText;
        public TextView speedText;
    }

    /**
     * 设置item的下载信息
     */
    private void updateDownloadState(DownLoadInfo info, ItemHolder holder) {

        // view要显示的数据
        ProgressCircle progress = holder.progress;
        TextView sizeView = holder.sizeText;
        TextView speedView = holder.speedText;

        holder.icon.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        // 清除错误状态
        progress.setIsError(false);

        switch (info.getStatus()) {
            case 0:
                progress.setProgress(0.0F);
                // An idle record with no URL is drawn as an error.
                progress.setIsError(TextUtils.isEmpty(info.getUrl()));
                progress.showIdle();
                break;

            case 1:
                progress.showWaiting();
                sizeView.setVisibility(View.VISIBLE);
                speedView.setVisibility(View.VISIBLE);
                sizeView.setText(info.getSize() + " MB");
                break;

            case 2:
                // Prefers the progress of the live task held by the download manager over the
                // stored value; for example, a task at 45 gives a circle at 0.45.
                DownLoadInfo downloadInfo = DownloadTaskManager.getInstance().findTask(info);
                if (downloadInfo != null) {
                    info.setProgress(downloadInfo.getProgress());
                }
                speedView.setText(info.getProgress() + "/");
                progress.setProgress(info.getProgress() / 100F);
                break;
            case 3:
                CWLog.e("TAT", "C1 ====== DownloadStatus.STATUS_COMPLETED !!!!!!!!!");
                String catalogueDir = FilePaths.getCatalogueDir(info.getBookId(),
                        info.getChapterId());
                Log.i("se7en", "LIST_ALL" + catalogueDir);
                // A completed record whose folder on disk is gone falls back to the plain icon and
                // does not show completed.
                if (new File(catalogueDir).exists()) {
                    progress.showCompleted();
                } else {
                    progress.setVisibility(View.GONE);
                    holder.icon.setVisibility(View.VISIBLE);
                }
                speedView.setVisibility(View.GONE);
                sizeView.setVisibility(View.GONE);
                break;

            case 4:

                progress.showStopped();
                break;
            case 5:
                Log.i("se7en", getClass().getName() + "DownloadStatus.STATU_FAILED"
                        + info.getChapterName());
                progress.showFailed();
                break;
            case 22:
                CWLog.e("TAT", "C1 ====== DownloadStatus.STATUS_UPZIPING");
                // Unzipping reuses the waiting look.
                progress.showWaiting();
                break;
        }
    }

    // 将 所有的 下载信息集合设置进来
    public void setmDownLoadInfoList(List<DownLoadInfo> downLoadInfoList) {
        this.downLoadInfos = downLoadInfoList;
    }

    // item点击监听
    public interface OnItemClickListener {
        void onItemClick(Node node, View view);
    }
}
