/*
 * Growable array list of objects: add and insert enlarge the backing array on demand, removeAt
 * closes the gap and clears the freed slot, and clear nulls every used slot. Only insert, indexOf
 * and removeAt are synchronized.
 */
package unnamed;

public final class ObjectList {
   private Object[] items;
   private int size;

   public ObjectList(int capacity) {
      this.items = new Object[capacity];
   }

   public ObjectList() {
      this(20);
   }

   public final void copyTo(Object[] target) {
      // Copies the first size items, last to first; target must hold at least size elements.
      for(int i = this.size; i-- > 0; target[i] = this.items[i]) {
         ;
      }

   }

   /**
    * Adopts the given array itself as storage, with every slot counted as an item.
    */
   public final void wrap(Object[] array) {
      this.size = array.length;
      this.items = array;
   }

   public final int size() {
      return this.size;
   }

   public final Object get(int index) {
      return this.items[index];
   }

   public final void add(Object item) {
      int needed;
      if((needed = this.size + 1) > this.items.length) {
         this.grow(needed);
      }

      this.items[this.size++] = item;
   }

   public final synchronized void insert(Object item, int index) {
      int needed;
      if((needed = this.size + 1) > this.items.length) {
         this.grow(needed);
      }

      // Shifts the items from index onward one slot right; index must lie between 0 and size.
      System.arraycopy(this.items, index, this.items, index + 1, this.size - index);
      this.items[index] = item;
      ++this.size;
   }

   private void grow(int minCapacity) {
      int newCapacity = this.items.length;
      Object[] old = this.items;
      // Doubles the capacity, or uses minCapacity when that is larger: a full list of 20 grows to
      // 40.
      if((newCapacity <<= 1) < minCapacity) {
         newCapacity = minCapacity;
      }

      this.items = new Object[newCapacity];
      System.arraycopy(old, 0, this.items, 0, this.size);
   }

   public final synchronized int indexOf(Object item, int start) {
      int i;
      // Scans from index 0, matching null by identity and other items by equals; returns -1 when
      // there is no match.
      if(item == null) {
         for(i = 0; i < this.size; ++i) {
            if(this.items[i] == null) {
               return i;
            }
         }
      } else {
         for(i = 0; i < this.size; ++i) {
            if(item.equals(this.items[i])) {
               return i;
            }
         }
      }

      return -1;
   }

   public final synchronized void removeAt(int index) {
      int moved;
      if((moved = this.size - index - 1) > 0) {
         System.arraycopy(this.items, index + 1, this.items, index, moved);
      }

      this.items[--this.size] = null;
   }

   public final void clear() {
      for(int i = 0; i < this.size; ++i) {
         this.items[i] = null;
      }

      this.size = 0;
   }
}
