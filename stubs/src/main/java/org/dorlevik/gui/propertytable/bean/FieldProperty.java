// Stand-in for the maker's utility library (org.dorlevik): describes a bean field for a property table.
package org.dorlevik.gui.propertytable.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldProperty {
    String description();
}
