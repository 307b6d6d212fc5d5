/*
 * Adapts one CLDC Vector, the only state, to list-style calls, so each method is a direct
 * translation; indexes follow the Vector's bounds and out-of-range ones throw.
 */
import java.util.Vector;

/** A list of objects with the list operations that CLDC's Vector names differently. */
public class CommandList {

    private final Vector elements = new Vector();

    public void add(Object o) {
        elements.addElement(o);
    }

    /**
     * Index comes first here, the reverse of insertElementAt; an index equal to size() appends.
     */
    public void insert(int index, Object o) {
        elements.insertElementAt(o, index);
    }

    public Object get(int index) {
        return elements.elementAt(index);
    }

    /**
     * Read before removal so the element can be returned; later elements shift down one place.
     */
    public Object removeAt(int index) {
        Object o = elements.elementAt(index);
        elements.removeElementAt(index);
        return o;
    }

    public int indexOf(Object o) {
        return elements.indexOf(o);
    }

    public boolean contains(Object o) {
        return elements.contains(o);
    }

    public int size() {
        return elements.size();
    }

    /**
     * The caller's array must have at least size() slots; any extra slots are left unchanged.
     */
    public Object[] toArray(Object[] array) {
        elements.copyInto(array);
        return array;
    }
}
