package app.diesel.easykeys;

/**
 * The view ids that the adapters and the actions popup look up.
 */
public final class ViewIds {
    public static final int name = R.id.name;
    public static final int icon = R.id.icon;
    public static final int ivIcon = R.id.ivIcon;
    public static final int phone = R.id.phone;
    public static final int content = R.id.content;
    public static final int swipeLayout = R.id.swipeLayout;
    public static final int removeButton = R.id.removeButton;
    public static final int editButton = R.id.editButton;
    public static final int tvKeyName = R.id.tvKeyName;
    public static final int tvAction = R.id.tvAction;
    public static final int keyName = R.id.keyName;
    public static final int closeButton = R.id.closeButton;
    public static final int recyclerView = R.id.recyclerView;
}
