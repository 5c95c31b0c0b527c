package unnamed;

final class EmptyChoiceList extends MultiFieldEditor {
   EmptyChoiceList(TimeInput li, MaskedTextField[] ui) {
      super(ui);
   }

   /**
    * Left empty on purpose, so text set on this editor is ignored.
    */
   public final void setText(String text) {
      // do nothing!
   }
}
