// Stand-in for the Kingdee Cosmic class kd.bos.dataentity.serialization.DcxmlSerializer: DCXML deserializer. The root element is the binder's root class, each child element an item of its list (design metas, scripts); attributes set the properties.
package kd.bos.dataentity.serialization;

import java.lang.reflect.Method;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Orm;

public class DcxmlSerializer {

    private final DcBinder binder;
    private boolean colloctionIgnorePKValue;

    public DcxmlSerializer(DcBinder binder) {
        this.binder = binder;
    }

    public void setColloctionIgnorePKValue(boolean colloctionIgnorePKValue) {
        this.colloctionIgnorePKValue = colloctionIgnorePKValue;
    }

    @SuppressWarnings("unchecked")
    public Object deserializeFromString(String xml, Object unused) {
        try {
            Element root = DocumentHelper.parseText(xml).getRootElement();
            Object target = read(binder.getRootType(), root);
            for (Method getter : target.getClass().getMethods()) {
                if (getter.getReturnType() == List.class && getter.getParameterCount() == 0) {
                    for (Element child : root.elements()) {
                        ((List<Object>) getter.invoke(target)).add(read(binder.getType(child.getName()), child));
                    }
                }
            }
            return target;
        } catch (DocumentException | ReflectiveOperationException e) {
            throw new IllegalArgumentException("DCXML: " + e.getMessage(), e);
        }
    }

    private static Object read(Class<?> type, Element element) throws ReflectiveOperationException {
        if (type == DynamicObject.class) {
            DynamicObject row = new DynamicObject(Orm.ROW);
            for (Attribute attribute : element.attributes()) {
                row.set(attribute.getName(), attribute.getValue());
            }
            return row;
        }
        Object bean = type.newInstance();
        for (Attribute attribute : element.attributes()) {
            for (Method setter : type.getMethods()) {
                if (setter.getName().equalsIgnoreCase("set" + attribute.getName()) && setter.getParameterCount() == 1) {
                    String value = attribute.getValue();
                    setter.invoke(bean, setter.getParameterTypes()[0] == Long.class ? Long.valueOf(value) : value);
                }
            }
        }
        return bean;
    }
}
