package app.diesel.easykeys.dao;

// KeymapType is stored by its name; the conversions are done inline in KeymapDaoImpl.
public final class KeymapTypeConverter {}
