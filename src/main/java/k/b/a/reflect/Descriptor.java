/*
 * Interface describing a class by its type, a parent descriptor and its parsed items.
 */
package k.b.a.reflect;

import core.parse.model.Item;

/** 
 * 类描述接口
 */
public interface Descriptor
{
    
    /**
     * 获取所描述的类型
     */
    public Class<?> getType();

    public Descriptor getParent();
    
    public Item[] getItems();
    
}
