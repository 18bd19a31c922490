/*
 * Builds a row of image buttons from parallel arrays indexed by position (ids, widths, heights,
 * types, groups, labels, image ids and default states) and passes on events that come from those
 * buttons to one handler. Both constructors end in init, which makes an ImageButton for each id.
 * It gives buttons listed together in a row of gp a shared array, applies the default state and
 * registers the image id with an archive. It then adds each non-hidden button to the flow layout
 * and records its id in the slot the layout chose. Lookups scan the ids and boxes arrays side by
 * side, so a hidden button is never found. The topic constructor takes its arrays from the static
 * tables further down and needs initImageArchive to have set the shared archive first.
 */
package jalnorio.rwt;

import java.awt.Event;

public class ToolbarBox extends BoxContainer implements EventHandler {

  // button states
  public final static short HIDDEN = -1;
  /**
   * These state values are read from the defaults array given to init. HIDDEN and NONE share the
   * value -1 but are tested in different arrays, so they never meet.
   */
  public final static short DISABLE = 0;
  public final static short OFF = 1;
  public final static short ON = 2;
  public final static short POPUP = 3;

  // id not found
  public final static short NONE = -1;

  // constants to choose standart toolbox
  public final static short FILE = 1;        // show file buttons
  public final static short DO = 2;          // show undo/redo
  public final static short ZOOM = 3;        // show zoom buttons
  public final static short STRUCTURE = 4;   // show sketching elements
  public final static short ATOM = 5;        // show atoms choice
  public final static short TEMPLATE = 6;    // show template buttons
  public final static short SPECTRUM_VIEWER = 7;
  public final static short NMR_SPECTRUM = 8;
  public final static short UV_SPECTRUM = 9;
  public final static short MASS_SPECTRUM = 10;
  public final static short IR_SPECTRUM = 11;
  public final static short REAL = 12;
  public final static short STATE = 13;
  public final static short D3 = 14;
  public final static short ANY_BOND = 15;
  public final static short ANY_ATOM = 16;
  public final static short DRAW = 17;

  // toolbar
  private short[] ids;
  /**
   * Holds one array per row of gp. Init creates it lazily, only when some button id is found in a
   * group. Rows with no matching button stay null, and the whole field stays null for the {{}}
   * tables. Each grouped button is built with its row's array and is then added to that same
   * array, so later buttons of the row see the earlier ones.
   */
  private ImageButton[][] groups;

  // event handler
  private EventHandler toolbarEventHandler;


  public ToolbarBox(EventHandler h, short[] ids, short[] ws, short[] hs, short[] type, short[][] gp, String[] labels, SimpleImageArchive archive, short[] is, short[] defaults) {
    init(h, null, ids, ws, hs, type, gp, labels, archive, is, defaults);
  }

  public ToolbarBox(EventHandler h, int topic, short[] defaults, Box tipHandler) {
    // The shared static archive is read at construction, so initImageArchive must run before any
    // topic toolbar is built. Otherwise construction stops here with an Error.
    if (imageArchive == null) {
      throw new Error("ImageArchive not specified yet");
    }

    // Picks one row of static tables per topic. Most topics use the common 26 by 26 widths and
    // heights. STRUCTURE widens only its first button, TEMPLATE uses 53-wide buttons, and ANY_BOND
    // and ANY_ATOM use 90 by 25. A topic value without a case reaches the default branch and
    // throws an Error.
    switch (topic) {
      case FILE:
        init(h, tipHandler, fileIds, widths, heights, fileTypes, fileGroups, fileLabels, imageArchive, fileImageIds, defaults);
        break;

      case DO:
        init(h, tipHandler, doIds, widths, heights, doTypes, doGroups, doLabels, imageArchive, doImageIds, defaults);
        break;

      case ZOOM:
        init(h, tipHandler, zoomIds, widths, heights, zoomTypes, zoomGroups, zoomLabels, imageArchive, zoomImageIds, defaults);
        break;

      case STRUCTURE:
        init(h, tipHandler, structureIds, structureWidths, heights, structureTypes, structureGroups, structureLabels, imageArchive, structureImageIds, defaults);
        break;

      case ATOM:
        init(h, tipHandler, atomIds, widths, heights, atomTypes, atomGroups, atomLabels, imageArchive, atomImageIds, defaults);
        break;

      case TEMPLATE:
        init(h, tipHandler, templateIds, templateWidths, heights, templateTypes, templateGroups, templateLabels, imageArchive, templateImageIds, defaults);
        break;

      case SPECTRUM_VIEWER:
        init(h, tipHandler, spectrumIds, widths, heights, spectrumTypes, spectrumGroups, spectrumLabels, imageArchive, spectrumImageIds, defaults);
        break;

      case NMR_SPECTRUM:
        init(h, tipHandler, nmrIds, widths, heights, nmrTypes, nmrGroups, nmrLabels, imageArchive, nmrImageIds, defaults);
        break;

      case UV_SPECTRUM:
        init(h, tipHandler, uvIds, widths, heights, uvTypes, uvGroups, uvLabels, imageArchive, uvImageIds, defaults);
        break;

      case REAL:
        init(h, tipHandler, realIds, widths, heights, realTypes, realGroups, realLabels, imageArchive, realImageIds, defaults);
        break;

      case STATE:
        init(h, tipHandler, stateIds, widths, heights, stateTypes, stateGroups, stateLabels, imageArchive, stateImageIds, defaults);
        break;

      case D3:
        init(h, tipHandler, d3Ids, widths, heights, d3Types, d3Groups, d3Labels, imageArchive, d3ImageIds, defaults);
        break;

      case ANY_BOND:
        init(h, tipHandler, anyBondIds, anyBondWidths, anyBondHeights, anyBondTypes, anyBondGroups, anyBondLabels, imageArchive, anyBondImageIds, defaults);
        break;

      case ANY_ATOM:
        init(h, tipHandler, anyAtomIds, anyAtomWidths, anyAtomHeights, anyAtomTypes, anyAtomGroups, anyAtomLabels, imageArchive, anyAtomImageIds, defaults);
        break;

      case DRAW:
        init(h, tipHandler, drawIds, widths, heights, drawTypes, drawGroups, drawLabels, imageArchive, drawImageIds, defaults);
        break;

      case IR_SPECTRUM:
        init(h, tipHandler, irIds, widths, heights, irTypes, irGroups, irLabels, imageArchive, irImageIds, defaults);
        break;

      default:
        throw new Error("No such standart toolbar");
    }
  }

  /**
   * Replaces the static archive used by every topic toolbar built afterwards; toolbars already
   * built are not touched by this assignment. The five image tables at the end of the class go in
   * as parallel arrays keyed by imagesIds.
   */
  public static void initImageArchive(BoxPanel panel, String path) {
    imageArchive = new SimpleImageArchive(panel, path, imagesIds, imagesXs, imagesYs, imagesWs, imagesHs);
  }

  public static SimpleImageArchive getStandartImageArchive() {
    // Returns null until initImageArchive has run.
    return imageArchive;
  }

  //
  // EventHandler
  //
  public boolean handleEvent(Event e) {

    // Every MuscatEvent is consumed here and never reaches the superclass. When its arg is a
    // button, a new MuscatEvent wraps the original event with the same target and an id narrowed
    // to short. Its shortValue carries the button's id constant, so a ZOOM_IN click reaches the
    // handler as 30.
    if (e instanceof MuscatEvent)         {
      if (e.arg instanceof ImageButton) {
        ImageButton b = (ImageButton) e.arg;

        MuscatEvent event = new MuscatEvent(e.target, (short) e.id, e, null);
        event.shortValue = b.id;
        toolbarEventHandler.handleEvent(event);
      }
      return true;
    }

    // An exit counts only when the point lies outside the toolbar. With width 100, x = 101 or x =
    // -1 passes, while x = 100 does not, because the test uses > rather than >=. Without an exit
    // handler, or for an exit still inside the bounds, the event falls through to the superclass.
    if (e.id == Event.MOUSE_EXIT && exitHandler != null
        && (e.x < 0 || e.y < 0 || e.x > width || e.y > height)) {
      // The handler receives the TOOLBAR_EXIT code together with the original AWT event and this
      // toolbar.
      exitHandler.handleEvent(MuscatEvent.TOOLBAR_EXIT, e, this);
      return true;
    }

    return super.handleEvent(e);
  }

  //
  // Initialization
  //
  public void init(EventHandler h, Box tipHandler, short[] ids, short[] ws, short[] hs, short[] type, short[][] gp, String[] labels, SimpleImageArchive archive, short[] is, short[] defaults) {

    // initialization
    borderColor = null;
    borderY = 1;
    borderX = 1;
    // Capacity is ids.length, enough for every button even though hidden ones are never added.
    super.init(ids.length);
    // Every button event forwarded by handleEvent goes to this handler.
    toolbarEventHandler = h;
    // This array is filled by layout slot, not by input position: entry k holds the id of the
    // button that addFlowBox placed at index k. Unused slots keep 0, and no id constant in this
    // class is 0, so such slots cannot match a lookup.
    this.ids = new short[ids.length];

    // create buttons
    int majorId;
    for (int I = 0; I < ids.length; I++) {
      ImageButton b;

      // For example, with the UV tables UV_NM sits in the second row of uvGroups, so group returns
      // 1. The groups field gets two rows, row 1 gets length 2, and the button is built with that
      // row and then added to it. With the {{}} tables every id yields NONE and the button gets a
      // null group.
      if ((majorId = group(gp, ids[I])) != NONE) {
        if (groups == null) {
          groups = new ImageButton[gp.length][];
        }
        if (groups[majorId] == null) {
          groups[majorId] = new ImageButton[gp[majorId].length];
        }
        b = new ImageButton(this, ids[I], labels[I], ws[I], hs[I], type[I], groups[majorId]);
        Utils.addObject(groups[majorId], b);
      } else {
        b = new ImageButton(this, ids[I], labels[I], ws[I], hs[I], type[I], null);
      }

      // Each button's name font ends up one below the height it had after construction.
      b.nameFontHeight--;
      if (tipHandler != null) {
        b.setTipBox(tipHandler);
      }

      // defaults
      if (defaults != null) {
        // Worked cases for defaults[I]: ON (2) gives enable true and state true, and DISABLE (0)
        // gives false and false. OFF, POPUP and HIDDEN all give true and false. A null defaults
        // array leaves every button in its constructed state and lays all of them out.
        b.setStateDirect(defaults[I] != DISABLE, defaults[I] == ON);
      }

      // set image
      if (is[I] != NONE && archive != null) {
        // An image id of NONE, as used by the element, template and many selector buttons, skips
        // the archive. Any other value registers the button under that id; the standard archive
        // lists its pictures under imagesIds.
        archive.setNotification(b, is[I]);
      }

      // layout
      if (defaults == null || defaults[I] != HIDDEN) {
        // By this point a HIDDEN button has already been built, grouped and registered for its
        // image, but it is not added here, so getButton and the setters cannot reach it.
        // addFlowBox returns the slot it used, and the id is stored in that same slot so boxes and
        // ids stay aligned.
        int index = addFlowBox(b, FLOW_VERTICAL, 1);
        this.ids[index] = ids[I];
      }
    }

    // layout
    layout();
    // Both run only after the loop, so the flow is computed once over all visible buttons.
    bound();
  }

  /**
   * set state of button with given id
   *
   * @param id    of button
   * @param state state
   */
  public void setState(int id, boolean state) {
    ImageButton b;
    // The int argument selects the private overload of getButton. An unknown or hidden id returns
    // without any change.
    if ((b = getButton(id)) == null) {
      return;
    }
    b.setState(state);
  }

  public void setStateAll(boolean state) {
    // Walks every slot of boxes and skips empty ones. Each button is forced enabled with the given
    // on state, overriding any DISABLE default that init applied.
    for (int I = boxes.length; --I >= 0; ) {
      if (boxes[I] != null) {
        ((ImageButton) boxes[I]).setStateDirect(true, state);
      }
    }
  }

  /**
   * set enable state of button with given id
   *
   * @param id            of button
   * @param enableOrGrade enable state
   */
  public void setEnable(int id, boolean enableOrGrade) {
    ImageButton b;
    // A missing id is ignored here, as it is in setState.
    if ((b = getButton(id)) == null) {
      return;
    }
    b.setEnable(enableOrGrade);
  }

  /**
   * set state of button directly
   *
   * @param id    of button
   * @param enable enabled state
   * @param state  on state
   */
  public void setStateDirect(int id, boolean enable, boolean state) {
    ImageButton b;
    // Sets enable and on state in one call, the same ImageButton call init uses for defaults.
    if ((b = getButton(id)) == null) {
      return;
    }
    b.setStateDirect(enable, state);
  }

  public void setPopup(int id, BoxPanel panel, ToolbarBox owner) {
    ImageButton b;
    if ((b = getButton(id)) == null) {
      return;
    }
    // The popup panel and owner toolbar are attached first. The button then takes its selection
    // from the owner's button in the highest occupied slot; an owner whose buttons are all hidden
    // passes null.
    b.setPopup(panel, owner);

    // inherite selection state
    b.inheritSelect(owner.getDefaultButton());
  }

  public void setExitHandler(EventHandler h) {
    // Passing null turns off exit forwarding in handleEvent.
    exitHandler = h;
  }

  public void setButtonOwners(EventHandler owner) {
    // Runs over ids.length slots, the capacity handed to super.init. The instanceof test also
    // rejects empty slots.
    for (int I = 0; I < ids.length; I++) {
      if (boxes[I] != null && boxes[I] instanceof ImageButton) {
        ((ImageButton) boxes[I]).setOwner(owner);
      }
    }
  }

  /**
   * @return last button in toolbar or null
   */
  public ImageButton getDefaultButton() {
    // Scans from the top slot down, so the result is the button in the highest occupied slot, or
    // null when every button was hidden.
    for (int I = ids.length; --I >= 0; ) {
      if (boxes[I] != null) {
        return (ImageButton) boxes[I];
      }
    }
    return null;
  }

  /**
   * @param id of button to return
   * @return ImageButton or null
   */
  public ImageButton getButton(short id) {
    // Used by callers holding a short id constant. A hidden id, or an id from another toolbar's
    // tables, returns null.
    for (int I = ids.length; --I >= 0; ) {
      if (ids[I] == id && boxes[I] != null) {
        return (ImageButton) boxes[I];
      }
    }
    return null;
  }

  //
  // Local methods
  //

  /**
   * @param gp       2D array of constants. Each array represents group of constants.
   *                 Every group is represented as contiguous array of buttons
   * @param constant find group constant belong to
   * @return -1 if constant set does not exist or index on groups in gp
   */
  private int group(short[][] gp, short constant) {
    // Rows are searched from last to first, so an id listed in two rows resolves to the higher row
    // index. An empty row, as in {{}}, never matches, which means those tables group nothing.
    for (int I = gp.length; --I >= 0; ) {
      for (int J = gp[I].length; --J >= 0; ) {
        if (gp[I][J] == constant) {
          return I;
        }
      }
    }

    return NONE;
  }

  /**
   * @param id of button to return
   * @return ImageButton or null
   */
  private ImageButton getButton(int id) {
    // Reached from setState, setEnable, setStateDirect and setPopup, whose int id picks this
    // overload over the public short one. Only slots with a box can match.
    for (int I = ids.length; --I >= 0; ) {
      if (boxes[I] != null && ids[I] == id) {
        return (ImageButton) boxes[I];
      }
    }
    return null;
  }

  //
  //  Predefined tool bars
  //

  static final short[]
      structureWidths = {32, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26};

  /**
   * Both widths and heights hold twelve entries, at least as many as any topic that uses them has
   * ids. structureWidths above differs only in its first entry, 32, which STRUCTURE_DRAW takes as
   * the first id in structureIds.
   */
  static final short[]
      widths = {26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26};

  static final short[]
      heights = {26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26};

  /**
   * File buttons Id constants
   */
  public final static short
      FILE_NEW = 10,
      FILE_LOAD = 11,
      FILE_SAVE = 12,
      FILE_PRINT = 13,
      FILE_GET_PDF = 14;

  /**
   * Do it and undo buttons Id constants
   */
  public final static short
      DO_UNDO = 20,
      DO_REDO = 21;

  /**
   * Zoom buttons Id constants
   */
  public final static short
      ZOOM_IN = 30,
      ZOOM_OUT = 31,
      ZOOM_CLEAN = 32;

  /**
   * Structure buttons Id constants
   */
  public final static short
      STRUCTURE_DRAW = 40,
      STRUCTURE_DELETE = 41,
      STRUCTURE_MOVE = 42,
      STRUCTURE_CHARGE_PLUS = 43,
      STRUCTURE_CHARGE_MINUS = 44,
      STRUCTURE_ANY_BOND = 45,
      STRUCTURE_ANY_ATOM = 46,
      STRUCTURE_TEMPLATES = 47;

  /**
   * Atom buttons Id constants
   */
  public final static short
      ATOM_TABLE = 50,
      ATOM_RECENT = 51;

  /**
   * Attach button
   */
  public final static short
      ATTACH = 60;

  /**
   * Common atoms
   */
  public final static short
      ATOM_C = 1006,
      ATOM_H = 1001,
      ATOM_N = 1007,
      ATOM_O = 1008,
      ATOM_P = 1015,
      ATOM_S = 1016,
      ATOM_CL = 1017,
      ATOM_BR = 1035,
      ATOM_LR = 1103;

  /**
   * Every ATOM_ id above lies in ATOM_FIRST..ATOM_LAST, that is 1001 to 1103, and ATOM_LAST has
   * the same value as ATOM_LR.
   */
  public final static short
      ATOM_FIRST = ATOM_H,
      ATOM_LAST = 1103;

  /**
   * Template buttons Id constants
   */
  public final static short
      TEMPLATE_0 = 2000,
      TEMPLATE_1 = 2001,
      TEMPLATE_2 = 2002,
      TEMPLATE_3 = 2003,
      TEMPLATE_4 = 2004,
      TEMPLATE_5 = 2005,
      TEMPLATE_6 = 2006,
      TEMPLATE_7 = 2007,
      TEMPLATE_8 = 2008,
      TEMPLATE_9 = 2009,
      TEMPLATE_LAST = 2999;

  /**
   * Spectrum viewer tool bar constants
   */
  public final static short
      SPECTRUM_ZOOM_IN = 3001,
      SPECTRUM_ZOOM_OUT = 3002,
      SPECTRUM_FULL_SPECTRUM = 3003,
      SPECTRUM_FULL_SCALE = 3004,
      SPECTRUM_REFERENCE = 3005,
      SPECTRUM_INFO = 3006,
      SPECTRUM_SELECTE = 3007;

  /**
   * NMR spectrum viewer tool bar constants
   */
  public final static short
      NMR_PPM = 4000,
      NMR_HZ = 4001;
  /**
   * The REAL_ ids continue the 4000 range right after NMR_HZ, so REAL and NMR ids stay distinct.
   */
  public final static short
      REAL_NO = 4002,
      REAL_YES = 4003,
      REAL_INTEGRAL = 4004;

  /**
   * UV spectrum viewer tool bar constants
   */
  public final static short
      UV_TRANSMITTANCE = 5000,
      UV_ABSORBANCE = 5001,
      UV_NM = 5002,
      UV_CM1 = 5003;

  /**
   * The IR ids start at 5010, so they stay distinct from the UV ids 5000..5003 both in lookups and
   * in imagesIds.
   */
  public final static short
      IR_TRANSMITTANCE = 5010,
      IR_ABSORBANCE = 5011,
      IR_MKM = 5012,
      IR_CM1 = 5013;

  public final static short
      STATE_STRUCTURE = 6000,
      STATE_DRAW = 6001;

  /**
   * 3D viewer tool bar constants
   */
  public final static short
      D3_HIDROGENS = 7001,
      D3_COLORS = 7002,
      D3_LABELS = 7003,
      D3_VOLUME = 7004;


  /**
   * The bare ANY_BOND_ and ANY_ATOM_ names carry the first id of each range.
   */
  public final static short
      ANY_BOND_ = 8000,
      ANY_BOND_AROMATIC = 8001,
      ANY_BOND_SINGLE_DOUBLE = 8002,
      ANY_BOND_RING = 8003,
      ANY_BOND_CHAIN = 8004;

  public final static short
      ANY_ATOM_ = 9000,
      ANY_ATOM_HETERO = 9001,
      ANY_ATOM_WITHOUT_H = 9002,
      ANY_ATOM_FROM_LIST = 9003,
      ANY_ATOM_NOT_FROM_LIST = 9004;

  public final static short
      DRAW_NORMAL = 10000,
      DRAW_UP_STEREO = 10001,
      DRAW_DOWN_STEREO = 10002;

  /**
   * Rows for the FILE topic: one position across fileIds, fileTypes, fileLabels and fileImageIds
   * describes one button. fileGroups holds one empty row, so no file button is grouped.
   */
  public final static short[]
      fileIds = new short[]{
      FILE_NEW,
      FILE_LOAD,
      FILE_SAVE,
      FILE_PRINT,
      FILE_GET_PDF
  },
      fileTypes = new short[]{
          ImageButton.PUSH, ImageButton.PUSH, ImageButton.PUSH, ImageButton.PUSH, ImageButton.PUSH
      },
      fileGroups[] = new short[][]{{}};

  public final static String[]
      fileLabels = new String[]{
      "新建", "装载", "保存", "打印", "得到 PDF 文件"
  };

  /**
   * The file and undo image ids equal their button ids, and each of them appears in imagesIds. The
   * undo and zoom tables that follow keep the same layout of one empty group row.
   */
  public final static short[]
      fileImageIds = new short[]{
      FILE_NEW,
      FILE_LOAD,
      FILE_SAVE,
      FILE_PRINT,
      FILE_GET_PDF
  },
      doIds = new short[]{
          DO_UNDO,
          DO_REDO
      },
      doTypes = new short[]{
          ImageButton.PUSH, ImageButton.PUSH
      },
      doGroups[] = new short[][]{{}};

  public final static String[]
      doLabels = new String[]{"撤消", "恢复"};

  public final static short[]
      doImageIds = new short[]{DO_UNDO, DO_REDO},
      zoomIds = new short[]{
          ZOOM_IN,
          ZOOM_OUT,
          ZOOM_CLEAN
      },
      zoomTypes = new short[]{
          ImageButton.PUSH, ImageButton.PUSH, ImageButton.PUSH
      },
      zoomGroups[] = new short[][]{{}};

  public final static String[]
      zoomLabels = new String[]{"放大", "缩小", "清除"};

  /**
   * STRUCTURE_ANY_ATOM comes before STRUCTURE_ANY_BOND here, the reverse of their values. The
   * position in this array, not the value, fixes each button's width, type, label and image id.
   * All eight structure ids share one group row.
   */
  public final static short[]
      zoomImageIds = new short[]{ZOOM_IN, ZOOM_OUT, ZOOM_CLEAN},
      structureIds = new short[]{
          STRUCTURE_DRAW,
          STRUCTURE_DELETE,
          STRUCTURE_MOVE,
          STRUCTURE_CHARGE_PLUS,
          STRUCTURE_CHARGE_MINUS,
          STRUCTURE_ANY_ATOM,
          STRUCTURE_ANY_BOND,
          STRUCTURE_TEMPLATES
      },
      structureTypes = new short[]{
          ImageButton.CORNER, ImageButton.CHECK, ImageButton.CHECK, ImageButton.CHECK,
          ImageButton.CHECK, ImageButton.CORNER, ImageButton.CORNER, ImageButton.CHECK
      },
      structureGroups[] = new short[][]{
          {STRUCTURE_DRAW, STRUCTURE_DELETE, STRUCTURE_MOVE, STRUCTURE_CHARGE_PLUS, STRUCTURE_CHARGE_MINUS, STRUCTURE_ANY_ATOM, STRUCTURE_ANY_BOND, STRUCTURE_TEMPLATES}
      };

  /**
   * The two null labels fall on STRUCTURE_ANY_ATOM and STRUCTURE_ANY_BOND. The matching NONE image
   * ids mean those two buttons also register no image.
   */
  public final static String[]
      structureLabels = new String[]{"绘制", "删除", "移动", "正电荷", "负电荷", null, null, "模板"};

  /**
   * Only ATOM_TABLE registers an image; the element buttons pass NONE. atomImageIds has one entry
   * more than atomIds, and init reads only the first ten. All atom ids form a single group.
   */
  public final static short[]
      structureImageIds = new short[]{
      STRUCTURE_DRAW, STRUCTURE_DELETE, STRUCTURE_MOVE,
      STRUCTURE_CHARGE_PLUS, STRUCTURE_CHARGE_MINUS,
      NONE, NONE, STRUCTURE_TEMPLATES},
      atomIds = new short[]{
          ATOM_TABLE,
          ATOM_C,
          ATOM_H,
          ATOM_N,
          ATOM_O,
          ATOM_P,
          ATOM_S,
          ATOM_CL,
          ATOM_BR,
          ATOM_RECENT
      },
      atomTypes = new short[]{
          ImageButton.PUSH, ImageButton.CHECK, ImageButton.CHECK, ImageButton.CHECK,
          ImageButton.CHECK, ImageButton.CHECK, ImageButton.CHECK, ImageButton.CHECK,
          ImageButton.CHECK, ImageButton.CHECK
      },
      atomGroups[] = new short[][]{
          {ATOM_TABLE, ATOM_C, ATOM_H, ATOM_N, ATOM_O, ATOM_P, ATOM_S, ATOM_CL, ATOM_BR, ATOM_RECENT}
      };

  public final static String[]
      atomLabels = new String[]{
      "Periodic Table",
      "C", "H", "N", "O", "P",
      "S", "Cl", "Br", "F"
  };

  /**
   * templateIds has ten entries while templateWidths, templateTypes and templateImageIds are
   * longer, and init reads only the first ten of each. Every template button is in the one group
   * row and has no archive image.
   */
  public final static short[]
      atomImageIds = new short[]{
      ATOM_TABLE,
      NONE, NONE, NONE, NONE, NONE,
      NONE, NONE, NONE, NONE, NONE
  },
      templateIds = new short[]{
          TEMPLATE_0,
          TEMPLATE_1,
          TEMPLATE_2,
          TEMPLATE_3,
          TEMPLATE_4,
          TEMPLATE_5,
          TEMPLATE_6,
          TEMPLATE_7,
          TEMPLATE_8,
          TEMPLATE_9,
      },
      templateWidths = new short[]{
          53, 53, 53, 53, 53, 53, 53, 53, 53, 53, 53, 53
      },
      templateTypes = new short[]{
          ImageButton.CHECK, ImageButton.CHECK, ImageButton.CHECK, ImageButton.CHECK,
          ImageButton.CHECK, ImageButton.CHECK, ImageButton.CHECK, ImageButton.CHECK,
          ImageButton.CHECK, ImageButton.CHECK, ImageButton.CHECK, ImageButton.CHECK,
          ImageButton.CHECK
      },
      templateGroups[] = new short[][]{
          {TEMPLATE_0, TEMPLATE_1, TEMPLATE_2,
              TEMPLATE_3, TEMPLATE_4,
              TEMPLATE_5, TEMPLATE_6, TEMPLATE_7,
              TEMPLATE_8, TEMPLATE_9}
      };

  public final static String[]
      templateLabels = new String[]{
      "Rings", "Chains", "Groups", "Aromatics",
      "Bases", "Bi`cyclics", "C-`groups",
      "Crown ethers", "Poly`cyclics", "Protecting groups"
  };

  /**
   * spectrumGroups is {{}}, so no spectrum button is grouped, and CHECK and PUSH types are mixed
   * by position.
   */
  public final static short[]
      templateImageIds = new short[]{
      NONE, NONE, NONE, NONE,
      NONE, NONE, NONE, NONE, NONE, NONE, NONE, NONE
  },
      spectrumIds = new short[]{
          SPECTRUM_INFO,
          SPECTRUM_ZOOM_IN,
          SPECTRUM_ZOOM_OUT,
          SPECTRUM_SELECTE,
          SPECTRUM_FULL_SPECTRUM,
          SPECTRUM_FULL_SCALE,
          SPECTRUM_REFERENCE
      },
      spectrumTypes = new short[]{
          ImageButton.CHECK, ImageButton.CHECK, ImageButton.PUSH, ImageButton.CHECK,
          ImageButton.PUSH, ImageButton.PUSH, ImageButton.CHECK
      },
      spectrumGroups[] = new short[][]{{}};

  public final static String[]
      spectrumLabels = new String[]{
      "Spectrum Info",
      "Zoom In",
      "Zoom Out",
      "Interval Selection",
      "Full Spectrum",
      "Full Scale",
      "Refer. Box"
  };

  /**
   * Spectrum image ids equal their button ids. NMR_PPM and NMR_HZ then form one group row, so
   * picking a scale involves both buttons of that row.
   */
  public final static short[]
      spectrumImageIds = new short[]{
      SPECTRUM_INFO,
      SPECTRUM_ZOOM_IN,
      SPECTRUM_ZOOM_OUT,
      SPECTRUM_SELECTE,
      SPECTRUM_FULL_SPECTRUM,
      SPECTRUM_FULL_SCALE,
      SPECTRUM_REFERENCE
  },
      nmrIds = new short[]{
          NMR_PPM,
          NMR_HZ
      },
      nmrTypes = new short[]{
          ImageButton.CHECK, ImageButton.CHECK
      },
      nmrGroups[] = new short[][]{
          {NMR_PPM, NMR_HZ}
      };

  public final static String[]
      nmrLabels = new String[]{
      "Scale in ppm",
      "Scale in Hz"
  };

  /**
   * uvGroups splits the four UV buttons into two rows of two. The groups field gets transmittance
   * and absorbance in row 0 and nm and cm-1 in row 1.
   */
  public final static short[]
      nmrImageIds = new short[]{
      NMR_PPM,
      NMR_HZ
  },
      uvIds = new short[]{
          UV_TRANSMITTANCE,
          UV_ABSORBANCE,
          UV_NM,
          UV_CM1
      },
      uvTypes = new short[]{
          ImageButton.CHECK, ImageButton.CHECK, ImageButton.CHECK, ImageButton.CHECK
      },
      uvGroups[] = new short[][]{
          {UV_TRANSMITTANCE, UV_ABSORBANCE},
          {UV_NM, UV_CM1}
      };

  public final static String[]
      uvLabels = new String[]{
      "Transmittance",
      "Absorbance",
      "Scale in nm",
      "Scale in cm-1"
  };

  public final static short[]
      uvImageIds = new short[]{
      UV_TRANSMITTANCE,
      UV_ABSORBANCE,
      UV_NM,
      UV_CM1
  };

  /**
   * image archive shared by standard toolbars
   */
  public static SimpleImageArchive
      imageArchive;

  /**
   * IR spectrums constants
   */
  static final short[]
      irIds = new short[]{
      IR_TRANSMITTANCE,
      IR_ABSORBANCE,
      IR_MKM,
      IR_CM1
  },
      irTypes = new short[]{
          ImageButton.CHECK, ImageButton.CHECK, ImageButton.CHECK, ImageButton.CHECK
      },
      irGroups[] = new short[][]{
          {IR_TRANSMITTANCE, IR_ABSORBANCE},
          {IR_MKM, IR_CM1}
      };

  static final String[]
      irLabels = new String[]{
      "Transmittance",
      "Absorbance",
      "Scale in mkm",
      "Scale in cm-1"
  };

  /**
   * The IR transmittance, absorbance and cm-1 buttons register under the UV image ids, and only
   * IR_MKM has its own entry in imagesIds.
   */
  static final short[]
      irImageIds = new short[]{
      UV_TRANSMITTANCE,
      UV_ABSORBANCE,
      IR_MKM,
      UV_CM1
  };

  /**
   * Real spectrum mode
   */
  static final short[]
      realIds = new short[]{
      REAL_NO,
      REAL_YES,
      REAL_INTEGRAL
  },
      realTypes = new short[]{
          ImageButton.CHECK, ImageButton.CHECK, ImageButton.CHECK
      },
      realGroups[] = new short[][]{
          {REAL_NO,
              REAL_YES}
      };

  static final String[]
      realLabels = new String[]{
      "Discrete Lines",
      "Realistic Lines",
      "Show Integral Curve"
  };

  /**
   * REAL_INTEGRAL is outside realGroups, so init gives it a null group, while REAL_NO and REAL_YES
   * share one row.
   */
  static final short[]
      realImageIds = new short[]{
      REAL_NO,
      REAL_YES,
      REAL_INTEGRAL
  };

  /**
   * Both state buttons share one group row, and stateImageIds gives neither an image.
   */
  static final short[]
      stateIds = new short[]{
      STATE_STRUCTURE,
      STATE_DRAW
  },
      stateTypes = new short[]{
          ImageButton.CHECK, ImageButton.CHECK
      },
      stateGroups[] = new short[][]{
          {STATE_STRUCTURE, STATE_DRAW}
      };

  static final String[]
      stateLabels = new String[]{
      "Structure",
      "Draw"
  };

  static final short[]
      stateImageIds = new short[]{
      NONE,
      NONE
  };

  /**
   * Four ungrouped CHECK buttons, none of which registers an image.
   */
  static final short[]
      d3Ids = new short[]{
      D3_HIDROGENS,
      D3_COLORS,
      D3_LABELS,
      D3_VOLUME,
  },
      d3Types = new short[]{
          ImageButton.CHECK, ImageButton.CHECK, ImageButton.CHECK, ImageButton.CHECK
      },
      d3Groups[] = new short[][]{{}};

  static final String[]
      d3Labels = new String[]{
      "Show Hydrogens",
      "MultiColor",
      "Show Labels",
      "Show Spheres"
  };

  static final short[]
      d3ImageIds = new short[]{
      NONE,
      NONE,
      NONE,
      NONE
  };

  /**
   * All five any-bond buttons use 90 by 25 sizes, the SELECT type, no group and no image. The
   * any-atom tables below follow the same pattern.
   */
  static final short[]
      anyBondIds = new short[]{
      ANY_BOND_,
      ANY_BOND_AROMATIC,
      ANY_BOND_SINGLE_DOUBLE,
      ANY_BOND_RING,
      ANY_BOND_CHAIN,
  },
      anyBondWidths = new short[]{
          90, 90, 90, 90, 90
      },
      anyBondHeights = new short[]{
          25, 25, 25, 25, 25
      },
      anyBondTypes = new short[]{
          ImageButton.SELECT, ImageButton.SELECT, ImageButton.SELECT, ImageButton.SELECT,
          ImageButton.SELECT
      },
      anyBondGroups[] = new short[][]{{}};

  static final String[]
      anyBondLabels = new String[]{
      "(Any) Any bond",
      "(Ar) Aromatic bond",
      "(S/D) Single or double bond",
      "(Rn) Ring bond",
      "(Ch) Chain bond",
  };

  static final short[]
      anyBondImageIds = new short[]{
      NONE,
      NONE,
      NONE,
      NONE,
      NONE,
  };

  static final short[] anyAtomIds = new short[]{
      ANY_ATOM_,
      ANY_ATOM_HETERO,
      ANY_ATOM_WITHOUT_H,
      ANY_ATOM_FROM_LIST,
      ANY_ATOM_NOT_FROM_LIST,
  },
      anyAtomWidths = new short[]{
          90, 90, 90, 90, 90
      },
      anyAtomHeights = new short[]{
          25, 25, 25, 25, 25
      },
      anyAtomTypes = new short[]{
          ImageButton.SELECT, ImageButton.SELECT, ImageButton.SELECT, ImageButton.SELECT,
          ImageButton.SELECT
      },
      anyAtomGroups[] = new short[][]{{}};

  static final String[]
      anyAtomLabels = new String[]{
      "(A) Any atom",
      "(Q) Any heteroatom",
      "(H0) Any atom without hydrogen",
      "(L) Atom from list",
      "(NL) Atom outside of list",
  };

  static final short[] anyAtomImageIds = new short[]{
      NONE,
      NONE,
      NONE,
      NONE,
      NONE,
  };

  /**
   * Draw buttons register images under their own ids, which imagesIds lists in the entries whose
   * imagesYs value is 182.
   */
  static final short[] drawIds = new short[]{
      DRAW_NORMAL,
      DRAW_UP_STEREO,
      DRAW_DOWN_STEREO
  },
      drawTypes = new short[]{
          ImageButton.SELECT, ImageButton.SELECT, ImageButton.SELECT
      },
      drawGroups[] = new short[][]{{}};

  static final String[]
      drawLabels = new String[]{
      "常规",
      "Up Stereo",
      "Down Stereo"
  };

  static final short[]
      drawImageIds = new short[]{
      DRAW_NORMAL,
      DRAW_UP_STEREO,
      DRAW_DOWN_STEREO
  };

  /**
   * Handler notified when the mouse leaves the toolbar
   */
  private EventHandler exitHandler;


  /**
   * Parallel tables for the standard archive: entry k of imagesXs, imagesYs, imagesWs and imagesHs
   * goes with imagesIds[k]. All five therefore must keep the same length, 38, and the same order.
   * For example, FILE_LOAD is entry 1 with the values 26, 0, 26, 26, and DRAW_UP_STEREO is entry
   * 35 with 29, 182, 26, 26.
   */
  public static final short[]
      imagesIds = {
      FILE_NEW,
      FILE_LOAD,
      FILE_SAVE,
      FILE_PRINT,
      ATTACH,
      FILE_GET_PDF,
      DO_UNDO,
      DO_REDO,
      ZOOM_IN,
      ZOOM_OUT,
      STRUCTURE_DRAW,
      STRUCTURE_DELETE,
      STRUCTURE_MOVE,
      STRUCTURE_CHARGE_PLUS,
      STRUCTURE_CHARGE_MINUS,
      ATOM_TABLE,
      SPECTRUM_ZOOM_IN,
      SPECTRUM_ZOOM_OUT,
      SPECTRUM_FULL_SPECTRUM,
      SPECTRUM_FULL_SCALE,
      SPECTRUM_REFERENCE,
      SPECTRUM_INFO,
      UV_TRANSMITTANCE,
      UV_ABSORBANCE,
      UV_NM,
      UV_CM1,
      IR_MKM,
      NMR_PPM,
      NMR_HZ,
      SPECTRUM_SELECTE,
      REAL_INTEGRAL,
      REAL_NO,
      REAL_YES,
      STRUCTURE_TEMPLATES,
      DRAW_NORMAL,
      DRAW_UP_STEREO,
      DRAW_DOWN_STEREO,
      ZOOM_CLEAN
  },
      imagesXs = {
          0, 26, 52, 78, 104, 130, 0, 26, 52, 78,
          0, 26, 52, 78, 104, 130, 0, 26, 52,
          78, 104, 130, 0, 26, 52, 78, 104, 78,
          104, 130, 0, 26, 52, 130, 0, 29, 58, 130
      },
      imagesYs = {
          0, 0, 0, 0, 0, 0, 26, 26, 26, 26,
          52, 52, 52, 52, 52, 52, 130, 130, 130, 130,
          130, 130, 156, 156, 156, 156, 156, 78, 78, 78,
          104, 104, 104, 156, 182, 182, 182, 104},
      imagesWs = {
          26, 26, 26, 26, 26, 26, 26, 26, 26, 26,
          26, 26, 26, 26, 26, 26, 26, 26, 26, 26,
          26, 26, 26, 26, 26, 26, 26, 26, 26, 26,
          26, 26, 26, 26, 26, 26, 26, 26},
      imagesHs = {
          26, 26, 26, 26, 26, 26, 26, 26, 26, 26,
          26, 26, 26, 26, 26, 26, 26, 26, 26, 26,
          26, 26, 26, 26, 26, 26, 26, 26, 26, 26,
          26, 26, 26, 26, 26, 26, 26, 26};

}
