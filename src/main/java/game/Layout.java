package game;

/** Screen layout switch of DialogScreen.drawSideText. */
final class Layout {
   // 0: the 800x480 layout, whose side text box clips to the paging range (scrollRange) that
   // pageUp/pageDown keep; type 1 clips 40 px below it.
   static int screenType = 0;
}
