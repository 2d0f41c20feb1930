package valrarel.whisplacer.map;

import org.dorlevik.geom.Point2D;

/**
 * Objects shown on the map, indexed by get and iterable. Positions are read and written through
 * caller-supplied points rather than returned.
 */
public interface MapModel<T>extends Iterable<T> {

     int size();

     T get(int index);

     /**
      * Current position of objec in simulation.
      * @param object object reference
      * @param p coordinates are stored in it.
      * @return TRUE if coordinates of object were stored, FALSE if no information available
      */
     boolean getPosition(T object, Point2D p);

     /**
      * Set position of objec in simulation.
      * @param object object reference
      * @param p new coordinates
      * @return TRUE if position was changed. FALSE if object is not found or can't be placed to that position.
      */
     boolean setPosition(T object, Point2D p);

     /**
      * Returns TRUE of object can be edited and moved by user.
      * @param object object reference
      * @return TRUE if object can be edited. Object position can be changed with
      * {@link #setPosition(Object, Point2D)}
      * FALSE if object cannot be edited or moved.
      */
     boolean isEditable(T object);

     /**
      * Register model listener. Listener will receive {@link MapModelEvent}
      * event, when objects are added, removed or changed.
      */
     void addModelListener(MapEventListener listener);

     /**
      * De-register model listener added by {@link #addModelListener(MapEventListener)}
      */
     void removeModelListener(MapEventListener listener);
	
}
