/*
 * Loads layout files from /uidata through Loader and checks the pages they give: child rectangles
 * and texts, centring on the screen, key handling that sends commands to a recording listener, and
 * line cutting in a text box.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

// Layouts load into pages whose keys send the row and soft-key commands to the listener.
public class LoaderTest
{
  private final List<String> sent = new ArrayList<String>();

  /**
   * A new listener is set on every call, but they all append to the same list, so commands from
   * earlier loads in a test stay in it.
   */
  private Menu load(String name)
  {
    Loader.setListener(new MessageSink()
    {
      public void send(String command)
      {
        sent.add(command);
      }
    });
    return Loader.getInstance(null).load("/uidata/" + name + ".uid");
  }

  @Test
  public void childrenCarryTheRectanglesAndTextsOfTheFile()
  {
    Menu page = load("chengneicaozuo");
    Item row = page.findChild("label12");
    assertEquals("104 8 86 20 更换武将", row.x + " " + row.y + " " + row.width + " " + row.height + " " + row.text);
    // the 200 x 90 page is centred on the 240 x 320 screen
    assertEquals(20, page.x);
    assertEquals(115, page.y);
    assertEquals(5, page.itemCount);
    assertNull(page.findChild("label99"));
    assertNull(Loader.getInstance(null).load("/uidata/none.uid"));
  }

  @Test
  public void fireSendsTheRowCommandAndSoftKeysThePrefix()
  {
    Menu page = load("tanchukuang1");
    // Fire (16) sends row 0, 8 steps to row 1, fire sends it, and a second 8 wraps back to row 0;
    // 32 and 64 send the page prefix with LSOFT and RSOFT.
    page.keyPressed(16);
    page.keyPressed(8);
    page.keyPressed(16);
    page.keyPressed(8);
    page.keyPressed(32);
    page.keyPressed(64);
    assertEquals("[确定, 取消, 确认LSOFT, 确认RSOFT]", sent.toString());
    assertEquals(0, page.selected);
    // stepping back from the first row wraps to the last of itemCount rows
    page = load("zhuxuanren");
    page.keyPressed(4);
    page.keyPressed(16);
    // Index 4 is the first command sent after the four from the earlier page.
    assertEquals("孙权动作", sent.get(4));
  }

  @Test
  public void textBoxCutsLinesAndKeepsTheCursorLineInView()
  {
    TextArea box = (TextArea)load("tanchu5jixu").findChild("textbox0");
    assertEquals(15, box.charsPerLine);
    assertEquals(5, box.linesPerPage);
    // The first line has 17 characters, so with 15 per line its last two spill into lines[1].
    box.setText("一二三四五六七八九十一二三四五六七\n八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
    assertEquals(7, box.lineCount);
    assertEquals("六七", box.lines[1]);
    box.cursor = 6;
    box.scrollToCursor();
    assertEquals(2, box.top);
    box.cursor = 0;
    box.scrollToCursor();
    assertEquals(0, box.top);
  }

  @Test
  public void everyLayoutLoads()
  {
    File[] files = new File("src/main/resources/uidata").listFiles();
    // The count must change whenever a layout file is added or removed.
    assertEquals(53, files.length);
    for(int n = 0; n < files.length; n++)
    {
      Menu page = load(files[n].getName().replace(".uid", ""));
      assertNotNull(files[n].getName(), page);
      assertTrue(files[n].getName(), page.prefix != null && page.width > 0);
    }
  }
}
