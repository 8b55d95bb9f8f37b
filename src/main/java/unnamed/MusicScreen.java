/*
 * Shows a two-row music on/off chooser on the title screen, with five digit images lit in a
 * sweeping pattern above it. start() loads any missing digit images into the title menu's shared
 * array, shows the sprite, registers it with the game through addTimed and sets stage to 0.
 * onEvent advances the sweep, update reads keys once stage reaches 1, and applySelection either
 * commits the chosen row or just closes.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MusicScreen extends Sprite {
  /**
   * Static state: -1 until start(), 0 right after it, 1 once update has run once, so keys are not
   * read in the update that follows start().
   */
  public static int stage = -1;

  Image music1Image;

  Image music2Image;

  /**
   * X offsets of the five digit images, indexed like columnOn and digitImages.
   */
  public int[] columnX = {
    0, 35, 76, 115, 138
  };

  /**
   * 1 draws that column in paint; onEvent replaces the whole array on each sweep step.
   */
  public int[] columnOn = {
    1, 1, 1, 1, 1
  };

  public int step = 0;

  public Image brickImage = null;

  public AppScreen game;

  public TiledImage musicSelector;

  /**
   * Cursor row, 0 or 1; row 0 turns music on when committed.
   */
  public int selected = 1;

  public int setting = 1;

  public MusicScreen(final AppScreen _game) {
    game = _game;

    visible = false;

    music1Image = ImageCache.get("/res/tBAA/music1.png");
    music2Image = ImageCache.get("/res/tBAA/music2.png");

    musicSelector = new TiledImage(music2Image, 1, 2);

    posX = 119;
    posY = 145;
  }

  private final void deactivate() {
    visible = false;
  }

  public final void onEvent(final int type, final int param) {
    switch (type) {
      // Only event type 0 is handled, and param is ignored.
      case 0:
        // Cycle the lit columns so they sweep in from the left and out to the right
        switch (step) {

          case 0:
            columnOn = new int[] {
              1, 0, 0, 0, 0
            };
          break;

          case 1:
            columnOn = new int[] {
              1, 1, 0, 0, 0
            };
          break;

          case 2:
            columnOn = new int[] {
              1, 1, 1, 0, 0
            };
          break;

          case 3:
            columnOn = new int[] {
              1, 1, 1, 1, 0
            };
          break;

          case 4:
            columnOn = new int[] {
              1, 1, 1, 1, 1
            };
          break;

          case 5:
            columnOn = new int[] {
              1, 1, 1, 1, 1
            };
          break;

          case 6:
            columnOn = new int[] {
              0, 1, 1, 1, 1
            };
          break;

          case 7:
            columnOn = new int[] {
              0, 0, 1, 1, 1
            };
          break;

          case 8:
            columnOn = new int[] {
              0, 0, 0, 1, 1
            };
          break;

          case 9:
            columnOn = new int[] {
              0, 0, 0, 0, 1
            };
          break;
        }

        // Ten events make one cycle: after step 9 the counter reaches 10 and resets to 0. Steps 4
        // and 5 both light all five columns, so the full row holds for two events.
        step++;

        if (step == 10) {
          step = 0;
        }
      break;
    }
  }

  public final void start() {
    for (int i = 0; i < 5; i++) {
      // Only empty slots are loaded; a failed load leaves null, which paint skips.
      if (game.titleMenu.digitImages[i] == null) {
        try {
          game.titleMenu.digitImages[i] = Image.createImage(new StringBuffer(
              "/res/tBAA/d").append(i).append(".png").toString());
        } catch (final IOException e) {
          e.printStackTrace();
        }
      }
    }

    visible = true;
    game.addTimed(this, 0, 150);

    // The cursor starts on the row that matches the current setting: row 0 is on.
    if (game.musicPlaying) {
      selected = 0;
    } else {
      selected = 1;
    }

    stage = 0;
  }

  public final void paint(final Graphics g, final int layer) {
    if (!visible) {
      return;
    }

    // Everything is drawn only on layer 4.
    if (layer != 4) {
      return;
    }

    for (int i = 0; i < 5; i++) {
      if (game.titleMenu.digitImages[i] == null) {
        continue;
      }

      if (columnOn[i] == 0) {
        continue;
      }

      g.drawImage(game.titleMenu.digitImages[i], columnX[i], 0, 0);
    }

    g.drawImage(music1Image, posX, posY, 0);

    // The tile index follows the cursor, and each row sits 17 pixels lower, so row 1 draws at posY
    // + 17 = 162.
    musicSelector.drawTile(g, selected, posX, posY + (selected * 17));
  }

  public final void update(final int delta) {
    if (!visible) {
      return;
    }

    if (stage == 1) {
      // Conditions are tested in order, so at most one action runs per update: previous row, next
      // row, confirm, then cancel.
      if (((game.keyState & (0x1 << 1)) != 0)
          || ((game.keyState & (0x1 << 20)) != 0)) {
        // Both directions wrap between the two rows: 0 - 1 becomes 1, and (1 + 1) % 2 is 0.
        selected--;

        if (selected < 0) {
          selected = 1;
        }
      } else if (((game.keyState & (0x1 << 6)) != 0)
          || ((game.keyState & (0x1 << 26)) != 0)) {
        selected = ((selected) + 1) % 2;
      } else if (((game.keyState & (0x1 << 8)) != 0)
          || ((game.keyState & (0x1 << 23)) != 0)
          || ((game.keyState & (0x1 << 13)) != 0)) {
        applySelection(true);
      } else if ((game.keyState & (0x1 << 14)) != 0) {
        applySelection(false);
      }
    }

    if (stage == 0) {
      stage++;
    }
  }

  /**
   * Confirming stores the cursor row as the setting and switches music to match. Both paths hide
   * the chooser and reopen the title menu only when screenState is 2.
   */
  private void applySelection(boolean byOK) {
    if (byOK) {
      setting = selected;

      game.setMusicPlaying(setting == 0);

      if (setting == 0) {
        try {
          brickImage = Image.createImage("/res/bricks.png");

          new TiledImage(brickImage, 6, 1);
        } catch (final IOException e) {
          e.printStackTrace();
        }
      }

      brickImage = null;

      deactivate();

      if (game.screenState == 2) {
        game.titleMenu.show();
      }
    } else {
      deactivate();

      if (game.screenState == 2) {
        game.titleMenu.show();
      }
    }
  }
}
