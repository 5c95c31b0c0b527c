/*
 * A MultiFieldEditor over the given fields whose setText does nothing, so its text changes only
 * through the fields themselves.
 */
package unnamed;

final class TimeEditor extends MultiFieldEditor {
   TimeEditor(TimeInput owner, MaskedTextField[] fields) {
      super(fields);
   }

   public final void setText(String text) {
      // do nothing!
   }
}
