package jalnorio.StructureDrawing;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Event;
import java.awt.Font;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import jalnorio.print.PrintGIF;
import jalnorio.rwt.Box;
import jalnorio.rwt.BoxComponent;
import jalnorio.rwt.BoxContainer;
import jalnorio.rwt.BoxPanel;
import jalnorio.rwt.EventHandler;
import jalnorio.rwt.MuscatEvent;
import jalnorio.rwt.PlatformServiceProvider;
import jalnorio.rwt.ProgressPanel;
import jalnorio.rwt.ServiceWindow;
import jalnorio.rwt.ToolbarBox;
import jalnorio.rwt.UniConnection;

public class StructureEditor
extends BoxContainer
implements Runnable, EventHandler {

public ServiceWindow fatalWindow;

static String[] loadingStages = {
  "Opening connection", "Loading information"
};

static String PDF_PARAMETER_NAME = "printserver";
static String LOADING_MOL_FILE_MESSAGE = "Loading MOL file...";
static String UNABLE_TO_LOAD_FILE_MESSAGE = "Unable to load file.";
static String UNABLE_TO_GET_MOL_CONTENT_MESSAGE = "Unable to parse MOL content.";
static String UNABLE_TO_CONNECT_TO_PDF_GENERATOR_MESSAGE = "Unable to connect to PDF generator.";
static String CAN_BE_ANY_ATOM = "Can be any atom of:";
static String CANNOT_BE_ANY_OF = "Cannot be any of:";
static String BAD_FILE_FORMAT_MESSAGE = "Bad MOL file format.";

static float TEMPLATE_WINDOW_RATE = 1.2f;

static char CONTENT_DEVISOR_CHAR = '|';

final short[] fileStates =
  {ToolbarBox.OFF, ToolbarBox.HIDDEN, ToolbarBox.HIDDEN, ToolbarBox.HIDDEN, ToolbarBox.HIDDEN};
final static short[] structureStates =
  {ToolbarBox.ON, ToolbarBox.OFF, ToolbarBox.OFF, ToolbarBox.OFF, ToolbarBox.OFF, ToolbarBox.OFF,
   ToolbarBox.OFF, ToolbarBox.OFF};
final static short[] atomStates =
  {ToolbarBox.OFF, ToolbarBox.ON, ToolbarBox.OFF, ToolbarBox.OFF, ToolbarBox.OFF, ToolbarBox.OFF,
   ToolbarBox.OFF, ToolbarBox.OFF, ToolbarBox.OFF, ToolbarBox.OFF, ToolbarBox.OFF};
final static short[] templateStates =
  {ToolbarBox.DISABLE, ToolbarBox.DISABLE, ToolbarBox.DISABLE, ToolbarBox.DISABLE,
   ToolbarBox.DISABLE, ToolbarBox.DISABLE, ToolbarBox.DISABLE, ToolbarBox.DISABLE,
   ToolbarBox.DISABLE, ToolbarBox.DISABLE, ToolbarBox.DISABLE, ToolbarBox.DISABLE};
final static short[] zoomStates =
  {ToolbarBox.OFF, ToolbarBox.OFF, ToolbarBox.HIDDEN};

final static int DISABLE = 0;
final static int SCROLL_UP = 1;
final static int SCROLL_DOWN = 2;
final static int DRAW = 1;
final static int DELETE = 2;
final static int MOVE = 3;
final static int CHARGE_PLUS = 4;
final static int CHARGE_MINUS = 5;
final static int TEMPLATE = 6;
final static int ANY_ATOM = 7;
final static int ANY_BOND = 8;
static int drawState;
Applet applet;
String printServer;
String product;
String appletVersion;
/** Путь для подготовки начальных параметров соединения к
  * процессу очистки структуры. **/
String cleanPath;

    /** Полоса прокрутки вертикальная, горизонтальная. **/
    BadScrollbar vScroller, hScroller;

    /** Компоненты бокса полосы прокрутки: вертикальная, горизонтальная. **/
    private BoxComponent vScrollerBox, hScrollerBox;
/**
  * Панели инструментов, фрагментов, кнопок.
**/
ToolbarBox fileToolbar;
ToolbarBox doToolbar;
ToolbarBox zoomToolbar;
ToolbarBox structureToolbar;
ToolbarBox atomToolbar;
ToolbarBox templateToolbar;
ToolbarBox anyBondToolbar;
ToolbarBox anyAtomToolbar;
ToolbarBox drawToolbar;
ServiceWindow tableWindow;
String templatesPath;
String templatesList;
/** Имя файла (если задано), из которого должна загружаться
  * структура. В этой переменной - до ее передачи DrawPlace.
  * После - в этой переменной содержится NULL.
**/
String fileToLoad;
/** Содержимое файла МОЛ (если задано), из которого должна
  * загружаться структура. В этой переменной - до ее передачи
  * DrawPlace. После - в этой переменной содержится NULL.
**/
String molContent;
private Thread parallel;
UniConnection templateConnection;
/**
  * Графические компоненты аплета.
**/
private Panel drawPanel;
private BoxComponent drawPlaceBox;
public DrawPlace drawPlace;
boolean stateInsertTemplates;
boolean pressedIn;
boolean allowSubstructure;
/**
  * Номер рисуемого на данный момент атома.
**/
int drawElement;
/**
  * Номер элемента, рисование которого включает кнопка 51.
**/
int recentElement = 9;
boolean haveVScroller, haveHScroller;
int scrollerSize;
/**
  * <font size="3"><b>Данные для вставки фрагментов</b></font><p>
**/
final static int ts_SELECT_TEMPLATE_STATE = 1;
final static int ts_PUT_ATOM_STATE = 2;
final static int ts_PUT_LINK_STATE = 3;
final static int ts_WAIT_FOR_TEMPLATES = 4;
final static int ts_WAIT_FOR_MOUSE_UP = 5;
/**
  * Активировали окно шаблона и ожидаем.
**/
boolean ts_enable;
/**
  * Состояние диалога с пользователем.
**/
int ts_state;
/**
  * Диалог для выбора шаблонов.
**/
ServiceWindow ts_templateDialog;
/**
  * Кнопка отмены работы с шаблоном.
**/
Button ts_cancelButton;
/**
  * Доска с шаблонами, из которой берется фрагмент.
**/
DrawPlace ts_templatePlace;
/**
  * Выбранный атом на первом этапе.
**/
Atom ts_selectedAtom;
/**
  * Выбранная связь на первом этапе.
**/
Link ts_selectedLink;
/**
  * Выбранный на данный момент шаблон (номер).
**/
int ts_templateId;
/**
  * Номер группы, в которой находится выбранный шаблон.
**/
int ts_templateGroup;

/**
  * <font size="3"><b>Данные об изменении заряда атома</b></font><p>
**/
boolean chs_enable = false;

/**
  * <font size="3"><b>Данные об изменении любого атома</b></font><p>
**/
boolean aa_enable = false;
short aa_type;
ServiceWindow aa_requestWindow;
TextField aa_requestField;
Atom aa_anyAtom;

/**
  * <font size="3"><b>Данные об изменении любой связи</b></font><p>
**/
boolean ab_enable = false;
int ab_rep;

TemplatePanel templatePanel;
private int MAX_TEMPLATE_GROUPS_CNT = 10;
private Structure[] templateGroups;
private int templateGroupCnt;

/**
  * Создание и единственный конструктор.
  * Аплет будет запущен в режиме рисовальщика.
  * @param parentBoxPanel Окно, в котором находится.
  * @param templatesPath Путь для формирования адреса
  * соединений для получения шаблонов.
  * @param fileToLoad Имя файла с MOL, содержимое которого
  * загружается изначально. NULL, если файла нет.
  * @param allowSubstructure "TRUE", если разрешены кнопки подструктуры.
  * @param molContent Содержимое файла с MOL, которое загружается
  * изначально. NULL, если не задано.
  * @param cleanPath Путь для очистки структуры.
  * @param templatesList Список шаблонов.
  * @param printServer Путь к серверу печати.
  * @param noScrollers true - полосы прокрутки не рисуются.
*/
public StructureEditor(Applet applet,
  BoxPanel parentBoxPanel, String templatesPath,
  String fileToLoad, String allowSubstructure,
  String molContent, String cleanPath, String templatesList,
  String printServer, boolean noScrollers) {
  super(3);
  this.parentBoxPanel = parentBoxPanel;
  this.templatesPath = templatesPath;
  this.templatesList = templatesList;
  this.applet = applet;
  this.printServer = printServer;
  this.cleanPath = cleanPath;
  this.allowSubstructure = (allowSubstructure != null &&
                            allowSubstructure.equalsIgnoreCase("TRUE"));
  this.fileToLoad = fileToLoad;
  this.molContent = molContent;
  if (molContent != null) {
     // Stored content may arrive with '|' in place of line breaks, which are restored here before
     // parsing.
     this.molContent = this.molContent.replace(CONTENT_DEVISOR_CHAR, '\n');
  }
  // Чтобы аплет не рисовал полосы прокрутки
  // для рисовальщика в окне печати.
  if (noScrollers)
      scrollerSize = 0;
  else
      scrollerSize = 12;
  preInit();
}

public void preInit() {
  removeAll();
  // Механизм отображения.
  drawPlace = new DrawPlace(this);
  hScrollerBox = null;
  vScrollerBox = null;
  haveVScroller = true;
  haveHScroller = true;
  updateProperties();
}

public void setVersions(String product, String appletVersion) {
  this.product = product;
  this.appletVersion = appletVersion;
}

/**
  * Конструирование.
*/
public void init() {
  try {
    pressedIn = false;
// Механизм отображения.
    drawPlace.um_setButtons();

    // Значение по умолчанию - углерод.
    drawElement = Element.getNomber("C");
    drawState = DRAW;
    drawPlace.dss_init(drawElement);
    drawPlaceBox = new BoxComponent(drawPlace, parentBoxPanel);
    addBorderBox(drawPlaceBox, CENTER, 0);

    layout();
  } catch (Exception e) {
    fatal("StructureEditor-INIT", e);
  }
}

public void setCurrentEnvironment(BoxContainer uiPanel, 
  BoxContainer moduleToolbars, BoxContainer formToolbars, Box tipBox) {

  // Marks the fourth file toolbar button as enabled only when a print server is configured;
  // fileStates is per instance, so this does not affect other editors.
  if (this.printServer != null) {
    fileStates[3] = ToolbarBox.OFF;
  }

// Главная панель.
  if (fileToolbar == null) {
    fileToolbar = new ToolbarBox(this, 
      ToolbarBox.FILE, fileStates, tipBox);
  }
  if (!uiPanel.haveBox(fileToolbar)) {
    uiPanel.addFlowBox(fileToolbar, FLOW_HORIZONTAL, 
      2);
  }
  if (doToolbar == null) {
    doToolbar = new ToolbarBox(this, 
      ToolbarBox.DO, null, tipBox);
  }
  if (!uiPanel.haveBox(doToolbar)) {
    uiPanel.addFlowBox(doToolbar, FLOW_HORIZONTAL, 2);
  }
  if (structureToolbar == null) {
    // Buttons 5 and 6 of the structure toolbar are shown or hidden by the substructure flag.
    // The array is static, so the last editor built decides the value for all of them.
    structureStates[6] = structureStates[5] = 
      allowSubstructure ? ToolbarBox.OFF : ToolbarBox.HIDDEN;
    structureToolbar = new ToolbarBox(this, 
      ToolbarBox.STRUCTURE, structureStates, tipBox);
    drawToolbar = new ToolbarBox(this, 
      ToolbarBox.DRAW, null, tipBox);
    structureToolbar.setPopup(ToolbarBox.STRUCTURE_DRAW, parentBoxPanel, drawToolbar);
    anyBondToolbar = new ToolbarBox(this, 
      ToolbarBox.ANY_BOND, null, tipBox);
    structureToolbar.setPopup(ToolbarBox.STRUCTURE_ANY_BOND, parentBoxPanel, anyBondToolbar);
    anyAtomToolbar = new ToolbarBox(this, 
      ToolbarBox.ANY_ATOM, null, tipBox);
    structureToolbar.setPopup(ToolbarBox.STRUCTURE_ANY_ATOM, parentBoxPanel, anyAtomToolbar);
  }
  if (!uiPanel.haveBox(structureToolbar)) {
    uiPanel.addFlowBox(structureToolbar, FLOW_HORIZONTAL, 
      2);
  }
  if (zoomToolbar == null) {
    // The clean button is enabled only when a clean path exists. zoomStates is static as well.
    zoomStates[2] = cleanPath != null?ToolbarBox.OFF:ToolbarBox.HIDDEN;
    zoomToolbar = new ToolbarBox(this, 
      ToolbarBox.ZOOM, zoomStates, tipBox);
  }
  if (!uiPanel.haveBox(zoomToolbar)) {
    uiPanel.addFlowBox(zoomToolbar, FLOW_HORIZONTAL, 
      2);
  }
// Панель атомов.
  if (atomToolbar == null) {
    atomToolbar = new ToolbarBox(this, 
      ToolbarBox.ATOM, atomStates, null);
    Font font = new Font("system", Font.BOLD, 12);
    atomToolbar.distributeProperties(font, true);
  }
  if (!moduleToolbars.haveBox(atomToolbar)) {
    moduleToolbars.addFlowBox(atomToolbar, FLOW_HORIZONTAL, 
      0);
  }
// Панель фрагментов.
  if (templateToolbar == null) {
    templateToolbar = new ToolbarBox(this, 
      ToolbarBox.TEMPLATE, templateStates, tipBox);
  }
  if (!formToolbars.haveBox(templateToolbar)) {
    formToolbars.addFlowBox(templateToolbar, 
      FLOW_HORIZONTAL, 2);
  }
  // Runs on every call, even when the template toolbar already existed.
  templateToolbar.distributeProperties(null, true);
}


/**
  * Установка содержимого MOL фигуры из сохраненной
  * строки.
**/
void setMolContent() {
  // Waits until the drawing board has an offscreen buffer; until then the content stays pending
  // and run() retries it.
  if (molContent != null &&
    drawPlace.offscreenGraphics != null) {

    try {
      // Allocates twice the string length, but getBytes with this signature writes one byte per
      // char, so the upper half stays zero. The parser sees those zero bytes after the MOL text.
      byte[] temp = new byte[molContent.length()*2];
      // The deprecated getBytes keeps only the low eight bits of each char, so characters above
      // that range are truncated rather than encoded.
      molContent.getBytes(0, molContent.length(), temp, 0);
      ByteArrayInputStream inputStream = 
        new ByteArrayInputStream(temp);
      DataInputStream stream = 
        new DataInputStream(
          inputStream);
      Structure structure = 
        new Structure();
      structure.read(stream, null);
      drawPlace.setStructure(structure, 
        DrawPlace.AVERAGE_BOND_ALGORITHM);
      drawPlace.bufferedRepaint();
      // Cleared only after a successful load, so run() does not load the same content again on its
      // next pass.
      molContent = null;
    } catch (Exception e) {
      ServiceWindow errWin = new ServiceWindow(
        parentBoxPanel, null, null, UNABLE_TO_GET_MOL_CONTENT_MESSAGE,
        new StringBuffer("Content: ").append(molContent).
        append("\n").append(e).toString(), ServiceWindow.CLOSE, null, true);
      errWin.show();

      // Cleared on failure as well, so the error window is shown once and not on every 20 ms pass
      // of run().
      molContent = null;
    }
  }
}

/**
  * Запросить MOL содержимое рисованной фигуры.
  * @param editable Преобразовывать ли все атомы и связи редактируемыми.
**/
public String getMolContent(boolean editable) {
  // An empty board gives an empty string, which cleanStructure() treats as "nothing drawn".
  if (drawPlace.am_getCnt() == 0) {
    return "";
  } else {
    return drawPlace.getStructure().getMolContent(editable);
  }
}

/**
  * Загрузить в рисовальщике структуру из указанного файла.
  * @param isFree true - только запомнить имя файла, загрузка
  * выполнится позже в run(); false - загрузить сразу.
**/
public void setFile(String fileToLoad, boolean isFree) {
  if (fileToLoad == null)
    return;
  // With isFree only the name is stored; run() then calls back with isFree false on its next pass.
  if (isFree) {
    // Загрузка выполнится из метода run().
    this.fileToLoad = fileToLoad;
  } else {
    // Cleared before loading so that a failing load is not retried on every pass of run().
    this.fileToLoad = null;
    ProgressPanel progressPanel = new ProgressPanel(
      null, "\u5206\u5b50\u5f0f\u88c5\u8f7d\u4e2d...", loadingStages, false);

    progressPanel.add(drawPlace);
    try {
      UniConnection connection = new UniConnection(
        null, UniConnection.URL_CONNECTION);
      DataInputStream stream = 
        connection.load(fileToLoad);
      progressPanel.markItem(0);
      Structure structure = new Structure();
      try { structure.read(stream, null); } finally { stream.close(); }
      drawPlace.setStructure(structure, 
        DrawPlace.AVERAGE_BOND_ALGORITHM);
      drawPlace.bufferedRepaint();
      progressPanel.markItem(1);
    } catch (IOException ee) {
      progressPanel.close();
      ServiceWindow errWin = new ServiceWindow(
        parentBoxPanel, null, null, UNABLE_TO_LOAD_FILE_MESSAGE, 
       "File name "+fileToLoad, ServiceWindow.CLOSE, null, true);
      System.out.println("Unable to load file "+fileToLoad+"\n"+ee);
      ee.printStackTrace();
      errWin.resize(300, 200);
      errWin.show();
    } catch (Exception ee) {
      progressPanel.close();
      ServiceWindow errWin = new ServiceWindow(
        parentBoxPanel, null, null, BAD_FILE_FORMAT_MESSAGE, 
       "File name "+fileToLoad, ServiceWindow.CLOSE, null, true);
      System.out.println("Bad MOL file "+fileToLoad+"\n"+ee);
      ee.printStackTrace();
      errWin.resize(300, 200);
      errWin.show();
    }
  }
}

public void setMolContent(String molContent) { this.molContent = molContent; }

void fatal(String where) {
  fatal(where, null);
}

/**
  * Окно с ошибкой и сообщение на терминал.
  * Никаких взаимодействий с пользователем в данном
  * случае не реализовано.
*/
void fatal(String where, Exception e) {
  removeAll();
  if (fatalWindow != null)
    fatalWindow.hide();
  fatalWindow = PlatformServiceProvider.fatal((EventHandler)applet, where, e);
}

public boolean handleEvent(short id, Event e, Object anyObject) {
  return handleEvent(new MuscatEvent(this, id, e, anyObject));
}

/**
  * Обрабатываем события:<br>
  * <ul>
  * <li> выбор инструментов и операций.
  * </ul>
*/
public boolean handleEvent(Event event) {

  if (event instanceof MuscatEvent) {
    MuscatEvent me = (MuscatEvent)event;
    short activator = me.shortValue;
    try {
      ts_handleEvent(me);
      aa_onServiceWindowButton(me);

      // Every MuscatEvent first goes to the template and any-atom handlers, whatever its id; the
      // chain below then picks at most one toolbar action.
      if (me.id == MuscatEvent.BUTTON_PUSH_PRESSED &&
        me.shortValue == ToolbarBox.ZOOM_CLEAN) {

        cleanStructure();
      }

      else if (me.id == MuscatEvent.BUTTON_PUSH_PRESSED &&
        me.shortValue == ToolbarBox.FILE_PRINT) {
        // forPrinting is set only while the PrintGIF object is built. It is cleared before
        // start(), so the printing itself does not see the flag.
        drawPlace.forPrinting = true;
        PrintGIF printGIF = new PrintGIF(applet, parentBoxPanel, true);
        drawPlace.forPrinting = false;
        printGIF.start();
      }

      else if ((me.id == MuscatEvent.BUTTON_CHECK_DOWN || me.id == MuscatEvent.BUTTON_CHECK_AGAIN) &&

        activator == ToolbarBox.STRUCTURE_TEMPLATES) {
          resetStates();
          structureToolbar.setStateAll(false);
          structureToolbar.setStateDirect(ToolbarBox.STRUCTURE_TEMPLATES, true, true);
          if (ts_templateDialog == null) {
            initTemplateWindow();
          }
          openTemplateWindow();
      }

/**
  * Выбор пользователем какого-либо атома для рисования.
**/
    else if (me.id == MuscatEvent.BUTTON_CHECK_DOWN && (activator >= ToolbarBox.ATOM_FIRST && activator <= ToolbarBox.ATOM_LAST)) {
            drawElement = activator - 1000;
            structureToolbar.setState(ToolbarBox.STRUCTURE_DRAW, true);

            resetStates();

            drawPlace.gm_reset(0);
            drawPlace.bufferedRepaint();

            drawPlace.dss_init(drawElement);
            drawState = DRAW;
    }

    else if (me.id == MuscatEvent.BUTTON_PUSH_PRESSED &&
        activator == ToolbarBox.DO_UNDO) {

        drawPlace.um_undo();
    }

    else if (me.id == MuscatEvent.BUTTON_PUSH_PRESSED &&
        activator == ToolbarBox.DO_REDO) {

        drawPlace.um_redo();
    }

    else if (me.id == MuscatEvent.BUTTON_PUSH_PRESSED &&
        activator == ToolbarBox.ZOOM_IN) {

        drawPlace.zm_zoomIn();
    }

    else if (me.id == MuscatEvent.BUTTON_PUSH_PRESSED &&
        activator == ToolbarBox.ZOOM_OUT) {

        drawPlace.zm_zoomOut();
    }

    else if (me.id == MuscatEvent.BUTTON_PUSH_PRESSED &&
        activator == ToolbarBox.FILE_NEW) {

      clear();
    }
/**
  * Установка режима рисования, удаления или перемещения.
**/
    else if (me.id == MuscatEvent.BUTTON_CHECK_DOWN && (
      activator == ToolbarBox.STRUCTURE_DRAW || activator == ToolbarBox.DRAW_NORMAL ||
      activator == ToolbarBox.DRAW_UP_STEREO || activator == ToolbarBox.DRAW_DOWN_STEREO ||
      activator == ToolbarBox.STRUCTURE_DELETE || activator == ToolbarBox.STRUCTURE_MOVE)) {

      resetStates();
      if (activator == ToolbarBox.STRUCTURE_DRAW ||
        activator == ToolbarBox.DRAW_NORMAL || activator == ToolbarBox.DRAW_UP_STEREO ||
        activator == ToolbarBox.DRAW_DOWN_STEREO) {

        // fs_stop is called only when fs is active; elsewhere, as in delete mode, it is called
        // unconditionally.
        if (drawPlace.fs_enable) drawPlace.fs_stop();
        drawPlace.gm_reset(0);
        drawPlace.bufferedRepaint();

        drawPlace.dss_init(drawElement);
        switch (activator) {
        case ToolbarBox.STRUCTURE_DRAW:
        case ToolbarBox.DRAW_NORMAL:
          drawPlace.dss_setDrawLinkType(Link.TYPE_NORMAL);
          break;
        case ToolbarBox.DRAW_UP_STEREO:
          drawPlace.dss_setDrawLinkType(Link.TYPE_UP_STEREO);
          break;
        case ToolbarBox.DRAW_DOWN_STEREO:
          drawPlace.dss_setDrawLinkType(Link.TYPE_DOWN_STEREO);
          break;
        }
        drawState = DRAW;
      } else

      if (activator == ToolbarBox.STRUCTURE_DELETE) {
        drawPlace.fs_stop();
        // The coordinates -100, -100 lie off the visible board, so no focus is placed under the
        // mouse when the mode starts.
        drawPlace.fs_init(DrawPlace.fs_GROUP, -100, -100);
        drawPlace.bufferedRepaint();

        drawState = DELETE;
      } else

      if (activator == ToolbarBox.STRUCTURE_MOVE) {
        // Режим перемещения.
        drawState = 100;
        drawPlace.fs_stop();
        drawPlace.ms_init();
      }
    }

    else if (me.id == MuscatEvent.BUTTON_CHECK_DOWN &&
       (activator == ToolbarBox.STRUCTURE_CHARGE_MINUS)) {

      resetStates();
      drawState = CHARGE_MINUS;
      chs_init();
    }

    else if (me.id == MuscatEvent.BUTTON_CHECK_DOWN &&
       (activator == ToolbarBox.STRUCTURE_CHARGE_PLUS)) {

      resetStates();
      drawState = CHARGE_PLUS;
      chs_init();
    }

    else if (me.id == MuscatEvent.BUTTON_CHECK_DOWN && (
      activator == ToolbarBox.ANY_ATOM_ || activator == ToolbarBox.ANY_ATOM_HETERO ||
      activator == ToolbarBox.ANY_ATOM_WITHOUT_H || activator == ToolbarBox.ANY_ATOM_FROM_LIST ||
      activator == ToolbarBox.ANY_ATOM_NOT_FROM_LIST)) {

      resetStates();
      drawState = ANY_ATOM;
      aa_init(activator);
    }

    else if (me.id == MuscatEvent.BUTTON_CHECK_DOWN && (
      activator == ToolbarBox.ANY_BOND_ || activator == ToolbarBox.ANY_BOND_AROMATIC ||
      activator == ToolbarBox.ANY_BOND_SINGLE_DOUBLE || activator == ToolbarBox.ANY_BOND_RING ||
      activator == ToolbarBox.ANY_BOND_CHAIN)) {

      resetStates();
      drawState = ANY_BOND;
      ab_init(activator);
    }
/**
  * Показать таблицу элементов.
**/
    else if (me.id == MuscatEvent.BUTTON_PUSH_PRESSED &&
        activator == ToolbarBox.ATOM_TABLE) {

        ElementsPanel elementsPanel = 
          new ElementsPanel(this);
        tableWindow = new ServiceWindow(
          parentBoxPanel, this, null, null, elementsPanel, ServiceWindow.CLOSE, 
          null, true);
        tableWindow.resize(500, 350);
        tableWindow.show();
    }

    else if (me.id == MuscatEvent.SELECT_ELEMENT) {
      // Sent by the element table. The table is closed and drawing continues with the chosen
      // element.
      drawElement = ElementsPanel.IndexToAtom(me.intValue1);
      tableWindow.close();
      structureToolbar.setState(ToolbarBox.STRUCTURE_DRAW, true);
      resetStates();
      drawPlace.gm_reset(0);
      drawPlace.bufferedRepaint();

      drawPlace.dss_init(drawElement);
      drawState = DRAW;
      parentBoxPanel.checkValidity(false);
    }

    else if (me.id == MuscatEvent.BUTTON_CHECK_DOWN &&
        activator == ToolbarBox.ATOM_RECENT) {

        resetStates();
        drawPlace.gm_reset(0);
        drawPlace.bufferedRepaint();
        // ATOM_RECENT always draws recentElement; drawElement keeps its old value.
        drawPlace.dss_init(recentElement);
        drawState = DRAW;
    }
    else
        return super.handleEvent(event);
    }
    catch (Exception e) {
      // Any exception in a toolbar action removes the whole editor and shows the fatal window.
      fatal("toolbar-", e);
    }
    return true;
  }
  else
    return super.handleEvent(event);
}

public void start() {
  parallel = new Thread(this);
  parallel.start();
}

public void stop() {
  // Thread.stop is deprecated and kills the loop wherever it is, possibly in the middle of a load.
  parallel.stop();
}

/**
  * Выполнение фоновых процессов: обновление состояний доски,
  * загрузка файла и MOL содержимого.
*/
public void run() {
  // Background loop: advances the board animations, then loads any pending file or MOL content,
  // then sleeps 20 ms. Any exception other than the interrupt ends the loop and shows the fatal
  // window.
  while (true) {
    try {
      drawPlace.gls_time();
      drawPlace.sgs_time();
      drawPlace.ds_time();
      drawPlace.fs_time();
      drawPlace.srs_time();
      // Проверка на получение файла.
      setFile(fileToLoad, false);
      // Проверка на закачку содержимого MOL в структуру рисовальщика.
      setMolContent();

      // Обновление доски с шаблонами.
      if (ts_templatePlace != null) {
        ts_templatePlace.fs_time();
      }
     }
     catch (Exception e) {
       fatal("paint-thread", e);
       return;
     }
     try {
       // An interrupt during the pause ends the thread normally rather than through fatal().
       Thread.sleep(20);
     } catch (InterruptedException e) { break; }
  }
}

/**
  * Установка параметров расположения и свойств границ
  * по умолчанию.
**/
private void setDefaultProperties() {
  haveVScroller = true;
  haveHScroller = true;
  scrollerSize = 12;
}

/**
  * С учетом текущих параметров, расставить элементы
  * по своим местам. Активировать/деактивировать
  * наличие полос прокрутки.
**/
private void updateProperties() {

/**
  * Проверить на наличие полосы прокрутки вертикальной.
**/
  if (haveVScroller &&
    vScrollerBox == null) {

    vScroller = new BadScrollbar(this, Scrollbar.VERTICAL);
    vScroller.setLineIncrement(20);
    vScrollerBox = new 
      BoxComponent(vScroller, parentBoxPanel);
    addBorderBox(vScrollerBox, RIGHT, scrollerSize);
  } else if (!haveVScroller &&
    vScrollerBox != null) {

    removeBox(vScrollerBox);
  }
/**
  * Проверить на наличие полосы прокрутки горизонтальной.
**/
  if (haveHScroller &&
    hScrollerBox == null) {

    hScroller = new BadScrollbar(this, Scrollbar.HORIZONTAL);
    hScroller.setLineIncrement(20);
    hScrollerBox = new 
      BoxComponent(hScroller, parentBoxPanel);
    addBorderBox(hScrollerBox, BOTTOM, scrollerSize);
  } else if (!haveHScroller &&
    hScrollerBox != null) {

    removeBox(hScrollerBox);
  }
}

/**
* Отмена всех включенных ранее режимов.
**/
void resetStates() {
  // Each mode is undone through its own stop method. The chs, aa and ab flags are checked so that
  // their stop methods run only while enabled.
  if (drawState == DELETE) {
    drawPlace.fs_stop();
    drawPlace.fs_init(DrawPlace.fs_GROUP, -100, -100);
  }

  // Режим перемещения.
  if (drawState == 100) {
    if (drawPlace.ms_enable) drawPlace.ms_stop();
    drawPlace.fs_init(DrawPlace.fs_GROUP, -100, -100);
  }

  if (drawState == TEMPLATE) {
    // Окошко раскрыто с шаблонами.
    if (ts_enable) ts_stop();
    drawPlace.fs_init(DrawPlace.fs_GROUP, -100, -100);
  }

  if (chs_enable) chs_stop();
  if (aa_enable) aa_stop();
  if (ab_enable) ab_stop();

  // Runs last, after the mode-specific stops, and turns off any drawing or focus state that is
  // still active.
  if (drawPlace.dss_enable) drawPlace.dss_stop();
  if (drawPlace.fs_enable) drawPlace.fs_stop();
}

/**
* Проверить на чистоту рисовальную
* доску. С точки зрения наличия там атомов
* достаточно проверить количество атомов.
**/
boolean isClean() {
  return (drawPlace.am_getCnt() == 0);
}

/**
  * Очистить рисовальную доску.
**/
public void clear() {
  drawPlace.clear();
}

/**
* Показать или скрыть полосы прокрутки.
**/
public void setScrollersVisible(boolean visible) {
System.out.print("\r\nsetScrollers:"+visible);
    vScroller.setVisible(visible);
    hScroller.setVisible(visible);
    // The scroller size becomes 1 whether the bars are shown or hidden. Scroller boxes that
    // already exist are not rebuilt, so the new size affects only boxes created later.
    scrollerSize = 1;
    updateProperties();
}

/**
* Актуализация параметров полос прокрутки
* (как их размера, так и положения).
**/
void recountScrollers() {
  drawPlace.am_countMinMaxValues();
  updateScrollers();
}

/**
* Актуализация полос прокрутки.
**/
void updateScrollers() {
  updateScroller(vScroller);
  updateScroller(hScroller);
}

/**
* Актуализация полосы прокрутки.
**/
void updateScroller(BadScrollbar scroller) {
  if (scroller == hScroller) {
    hScroller.setRealValues(drawPlace.am_minX, drawPlace.am_maxX, drawPlace.size().width);
  } else {
    vScroller.setRealValues(drawPlace.am_minY, drawPlace.am_maxY, drawPlace.size().height);
  }
}

/**
* <font size="3"><b>Работа<br>
* По вставке шаблонов.</b></font><p>
**/

void ts_init(int idTemplate) {}

void ts_insertTemplates() {}

/**
* Обработка событий для работы с шаблонами.
**/
void ts_handleEvent(MuscatEvent me) {
  // Отмена действия с выбором шаблона.
  if (me.anyObject == ts_templateDialog &&
    (me.id == MuscatEvent.SERVICE_WINDOW_DESTROY ||
    me.id == MuscatEvent.SERVICE_WINDOW_BUTTON1))
    ts_cancelSelected();
}

/**
* Выбор атома в окне шаблонов.
*
* @param e - событие мыши.
* @param atom - Выбранный атом.
**/
void ts_atomSelected(Event e, Atom atom) {

  if (!ts_enable) return;
  if (e.id != Event.MOUSE_DOWN) return;
  if (atom.drawPlace != ts_templatePlace) return;
  if (ts_state != ts_SELECT_TEMPLATE_STATE) return;
  // Выбрали атом в шаблоне.
  ts_selectedAtom = atom;
  // Ожидаем отпускания кнопки мыши.
  ts_state = ts_WAIT_FOR_MOUSE_UP;
}

/**
* Закрываем окно с шаблоном и переходим к вставке выбранного фрагмента.
**/
void ts_onMouseUp(Event e) {
  if (!ts_enable) return;
  if (e.id != Event.MOUSE_UP) return;
  if (ts_state != ts_WAIT_FOR_MOUSE_UP) return;

  // Resizes the template board by the 1.2 factor before the dialog closes.
  ts_templatePlace.am_resize(TEMPLATE_WINDOW_RATE);
  ts_templatePlace.fs_stop();
  // Закрываем окошко.
  ts_templateDialog.close();
  drawPlace.gm_reset(0);
  drawPlace.fs_stop();
  drawPlace.bufferedRepaint();
  // Ожидаем выбор атома или связи на рисовальной доске.
  if (ts_selectedAtom != null) {
    drawPlace.fs_init(DrawPlace.fs_ATOM);
    ts_templateGroup = ts_selectedAtom.group;
    ts_state = ts_PUT_ATOM_STATE;
  } else if (ts_selectedLink != null) {
    drawPlace.fs_init(DrawPlace.fs_LINK);
    ts_templateGroup = ts_selectedLink.group;
    ts_state = ts_PUT_LINK_STATE;
  }
}

/**
* Выбор связи в окне шаблонов.
**/
void ts_linkSelected(Event e, Link link) {

  if (!ts_enable) return;
  if (e.id != Event.MOUSE_DOWN) return;
  if (link.drawPlace != ts_templatePlace) return;
  if (ts_state != ts_SELECT_TEMPLATE_STATE) return;
  // Выбрали связь в шаблоне.
  ts_selectedLink = link;
  // Ожидаем отпускания кнопки мыши.
  ts_state = ts_WAIT_FOR_MOUSE_UP;
}

/**
* Отмена выбора шаблона.
**/
void ts_cancelSelected() {
  // Cancel works only while a template is being chosen. After a mouse-down on a template atom or
  // link, the dialog can no longer be cancelled this way.
  if (!ts_enable) return;
  if (ts_state != ts_SELECT_TEMPLATE_STATE) return;
  ts_templatePlace.fs_stop();
  // Закрываем диалог.
  ts_templateDialog.close();
  ts_stop();
  drawPlace.dss_init();
  parentBoxPanel.checkValidity(false);
}

/**
* Присоединение фрагмента к атому на рисовальной доске.
*
* @param e - событие мыши.
* @param atom - атом на рисовальной доске.
**/
void ts_atomSelectedAgain(Event e, Atom atom) {

  if (!ts_enable) return;
  if (e.id != Event.MOUSE_UP) return;
  if (atom.drawPlace != drawPlace) return;
  if (ts_state != ts_PUT_ATOM_STATE) return;

  drawPlace.gm_reset(0);
/**
  * Координаты нового атома.
**/
  Point tuple = atom.getClickPosition(drawPlace.zm_getClickGap());
/**
  * Размещаем атом.
**/
  Atom putAtom = drawPlace.am_putAtom(6, tuple.x, tuple.y);
/**
  * Линкуем.
**/
  drawPlace.lm_add(putAtom, atom, Link.TYPE_NORMAL);

  ts_moveGroup(new Point(atom.x, atom.y), tuple,
    ts_selectedAtom.getClickPosition(ts_templatePlace.lm_averageLinksLength(null)),
    new Point(ts_selectedAtom.x, ts_selectedAtom.y));
  drawPlace.bufferedRepaint();

  recountScrollers();
  drawPlace.um_fix();
}

/**
* Совмещение фрагмента со связью на рисовальной доске.
*
* @param e - событие мыши.
* @param link - связь на рисовальной доске.
**/
void ts_linkSelectedAgain(Event e, Link link) {

  if (!ts_enable) return;
  if (e.id != Event.MOUSE_UP)
    return;
  if (link.drawPlace != drawPlace)
    return;
  if (ts_state != ts_PUT_LINK_STATE)
    return;

  drawPlace.gm_reset(0);

  // Направление совмещения зависит от стороны, с которой расположены связи.
  if (ts_checkDirection(drawPlace, link) !=
    ts_checkDirection(ts_templatePlace, ts_selectedLink)) {
    ts_moveGroup(new Point(link.first.x, link.first.y),
      new Point(link.second.x, link.second.y),
      new Point(ts_selectedLink.first.x, ts_selectedLink.first.y),
      new Point(ts_selectedLink.second.x, ts_selectedLink.second.y));
  } else {
    ts_moveGroup(new Point(link.second.x, link.second.y),
      new Point(link.first.x, link.first.y),
      new Point(ts_selectedLink.first.x, ts_selectedLink.first.y),
      new Point(ts_selectedLink.second.x, ts_selectedLink.second.y));
  }
  drawPlace.bufferedRepaint();

  recountScrollers();
  drawPlace.um_fix();
}

/**
* Вставка фрагмента, выбранного по атому, на пустое место доски.
*
* @param e - событие мыши.
* @param place - рисовальная доска.
**/
void ts_placeAtomAlone(Event e, DrawPlace place) {

  if (!ts_enable) return;
  if (e.id != Event.MOUSE_UP) return;
  if (place != drawPlace) return;
  if (ts_state != ts_PUT_ATOM_STATE) return;

  int distance = (int)Math.round(place.zm_getClickGap());
  int avgLen = ts_templatePlace.lm_averageLinksLength(null);

  place.gm_reset(0);
  // Builds a diagonal reference segment at the click: on the board it is the click gap, in the
  // template the average bond length. ts_moveGroup scales one to the other, so template bonds end
  // up about as long as the click gap.
  ts_moveGroup(new Point(e.x, e.y),
    new Point(e.x+distance, e.y+distance),
    new Point(ts_selectedAtom.x, ts_selectedAtom.y),
    new Point(ts_selectedAtom.x+avgLen, ts_selectedAtom.y+avgLen));
  place.bufferedRepaint();
  recountScrollers();
  place.fs_checkFocuse(e.x, e.y);
  place.um_fix();
}

/**
* Вставка фрагмента, выбранного по связи, на пустое место доски.
*
* @param e - событие мыши.
* @param place - рисовальная доска.
**/
void ts_placeLinkAlone(Event e, DrawPlace place) {

  if (!ts_enable) return;
  if (e.id != Event.MOUSE_UP) return;
  if (place != drawPlace) return;
  if (ts_state != ts_PUT_LINK_STATE) return;

  int distance = (int)Math.round(place.zm_getClickGap());
  int avgLen = ts_templatePlace.lm_averageLinksLength(null);
  place.gm_reset(0);
  ts_moveGroup(new Point(e.x, e.y),
    new Point(e.x+distance, e.y+distance),
    new Point(ts_selectedLink.first.x, ts_selectedLink.first.y),
    new Point(ts_selectedLink.first.x+avgLen, ts_selectedLink.first.y+avgLen));
  place.bufferedRepaint();
  recountScrollers();
  place.um_fix();
}

/**
* А здесь отключаем фрагмент.<BR>
***/
void ts_stop() {
  // Stopping template mode twice is treated as a programming error and throws, not silently
  // ignored.
  if (!ts_enable)
    throw new Error("TemplateState: Double disable");
  templateToolbar.setState(ts_templateId, false);
  drawPlace.fs_stop();
  drawPlace.bufferedRepaint();
  ts_enable = false;
}

/**
* Связать два атома на доске шаблонов.
**/
private void link(Atom first, Atom second) {
  ts_templatePlace.lm_add(first, second, Link.TYPE_NORMAL);
}

/**
* Завершение шаблона.
**/
private void ts_close() {
  ts_templatePlace.fs_stop();
  ts_templateDialog.close();
}

/**
* Перенос группы шаблона на рисовальную доску с поворотом и масштабированием.
**/
private void ts_moveGroup(Point oldFirst, Point oldSecond,
  Point newFirst, Point newSecond) {

  DrawPlace supportDrawPlace = new DrawPlace(this);
  // Painting is suspended on both boards while the group is moved, so partial states are not
  // drawn. An exception here leaves noPaint set.
  drawPlace.noPaint = true;
  supportDrawPlace.noPaint = true;
/**
* Закидываем.
**/
  supportDrawPlace.gm_put(ts_templatePlace, ts_templateGroup);
/**
* Расставляем по координатам.
**/
  supportDrawPlace.gm_shift(0, -newFirst.x,  -newFirst.y);
  supportDrawPlace.gm_rotate(0, ts_countAngle(oldFirst, oldSecond)
    - ts_countAngle(newFirst, newSecond));
  // Lengths are rounded down to whole pixels; for example (0,0) to (3,4) gives 5.
  supportDrawPlace.am_absoluteResize((int)Math.sqrt(
    (oldFirst.x-oldSecond.x)*(oldFirst.x-oldSecond.x)+
    (oldFirst.y-oldSecond.y)*(oldFirst.y-oldSecond.y)),
    (int)Math.sqrt(
    (newFirst.x-newSecond.x)*(newFirst.x-newSecond.x)+
    (newFirst.y-newSecond.y)*(newFirst.y-newSecond.y)));
/**
* Закидываем в рисуемое.
**/
  supportDrawPlace.gm_shift(0, +oldFirst.x,  +oldFirst.y);
  drawPlace.gm_put(supportDrawPlace, 0);
  recountScrollers();
  drawPlace.noPaint = false;
  supportDrawPlace.noPaint = false;
}

/**
* Расчитать угол между точками.
**/
private double ts_countAngle(Point point1, Point point2) {
  double fi;

  // Gives the direction from point1 to point2 in radians. The vertical case, with equal x, goes to
  // the else branch, where dividing by zero in double gives an infinity and atan returns plus or
  // minus pi/2. Equal points give NaN.
  if (point1.x < point2.x) {
    fi = Math.atan((double)(point2.y-point1.y)/(point2.x-point1.x));
  } else {
    fi = Math.atan((double)(point2.y-point1.y)/(point1.x-point2.x));
    // For points to the left the angle is mirrored: (0,0) to (-1,0) gives -pi, since 0/1 gives 0
    // and then -pi - 0.
    fi = ((point2.y > point1.y ? 1 : -1)*Math.PI) - fi;
  }
  return fi;

}

/**
* Вычитание по кругу.
**/
double ts_substract(double number1, double number2) {
  // Signed difference of two angles, wrapped into (-pi, pi]. For example, 3 minus -3 gives 6 - 2
  // pi, about -0.28.
  double a, b;
  a = number1+Math.PI;
  b = number2+Math.PI;
  if (a > b) {
    if ((a-b) < Math.PI) return a-b;
    else return (a-b)-2*Math.PI;
  } else {
    if ((b-a) < Math.PI) return -(b-a);
    else return 2*Math.PI-(b-a);
  }
}

/**
* Определить, с какой стороны связи расположены соседние связи.
**/
private boolean ts_checkDirection(DrawPlace place, Link link) {

/**
* Углы связи от первого атома ко второму и обратно.
**/
  double alpha = ts_countAngle(new Point(link.first.x, link.first.y),
    new Point(link.second.x, link.second.y));
  double beta = ts_countAngle(new Point(link.second.x, link.second.y),
    new Point(link.first.x, link.first.y));
/**
* Проверяем по очереди от первого и от второго атома;
* по умолчанию - true.
**/
  if (place.lm_oneSide(link.first, alpha))
    return ts_substract(alpha,
    ts_countAngle(new Point(link.first.x, link.first.y),
    link.first.getClickPosition())) > 0;
  if (place.lm_oneSide(link.second, beta))
    return ts_substract(beta,
    ts_countAngle(new Point(link.second.x, link.second.y),
    link.second.getClickPosition())) < 0;
  return true;
}

/**
* Работа с изменением заряда атома.
**/

/**
* Включение режима изменения заряда.
**/
void chs_init() {
  // Было включено.
  if (chs_enable) throw new Error("Charge state: double enable");
  drawPlace.gm_reset(0);
  drawPlace.bufferedRepaint();
  drawPlace.fs_init(DrawPlace.fs_ATOM);
  chs_enable = true;
}

/**
* Отключение события изменения заряда.
**/
void chs_stop() {
  drawPlace.fs_stop();
chs_enable = false;
}

/**
* Включение режима замены атома на "любой" атом.
**/
void aa_init(short type) {
  aa_type = type;
  drawPlace.gm_reset(0);
  drawPlace.bufferedRepaint();
  drawPlace.fs_init(DrawPlace.fs_ATOM);
  aa_enable = true;
}

/**
* Изменение избранного атома, имени его.
**/
void aa_setAtomAsAny(Atom anyAtom) {
  // ANY_ATOM_ and ANY_ATOM_HETERO set a fixed label at once. Other types open a window asking for
  // a list of atoms, which is applied later by aa_onServiceWindowButton.
  if (aa_type == ToolbarBox.ANY_ATOM_) {
    anyAtom.setLabel("A");
    drawPlace.um_fix();
    return;
  }
  if (aa_type == ToolbarBox.ANY_ATOM_HETERO) {
    anyAtom.setLabel("Q");
    drawPlace.um_fix();
    return;
  }
  aa_anyAtom = anyAtom;
  String requestString = "?";
  if (aa_type == ToolbarBox.ANY_ATOM_FROM_LIST) requestString = 
    CAN_BE_ANY_ATOM;
  if (aa_type == ToolbarBox.ANY_ATOM_NOT_FROM_LIST) requestString = 
    CANNOT_BE_ANY_OF;
  if (aa_requestField == null) {
    // The field is made once and reused, so the list typed last time is shown again.
    aa_requestField = new TextField("C,Cl,Br");
  }
  aa_requestWindow = new ServiceWindow(
    parentBoxPanel, this, null, requestString, aa_requestField,
    "Ok", "Cancel", true);
  aa_requestWindow.resize(300, 130);
  aa_requestWindow.setResizable(false);
  aa_requestWindow.show();
}

/**
* Обработка кнопок окна запроса списка атомов.
**/
void aa_onServiceWindowButton(MuscatEvent event) {
  if (aa_enable &&
    event.anyObject == aa_requestWindow) {

    // BUTTON1 applies the list, for example "[C,Cl,Br]" for ANY_ATOM_FROM_LIST or "not[C,Cl,Br]"
    // for ANY_ATOM_NOT_FROM_LIST. Both buttons close the window.
    if (event.id == MuscatEvent.SERVICE_WINDOW_BUTTON1) {
      String before = "?";
      if (aa_type == ToolbarBox.ANY_ATOM_FROM_LIST)
        before = "[";
      if (aa_type == ToolbarBox.ANY_ATOM_NOT_FROM_LIST)
        before = "not[";
      aa_anyAtom.setLabel(before+aa_requestField.getText()+"]");
      drawPlace.um_fix();
    }
    if (event.id == MuscatEvent.SERVICE_WINDOW_BUTTON1 ||
        event.id == MuscatEvent.SERVICE_WINDOW_BUTTON2) {
      aa_requestWindow.close();
      aa_requestWindow.dispose();
      aa_requestWindow = null;
    }
  }
}

/**
* Закрытие запроса.
**/
void aa_stop() {
  drawPlace.fs_stop();
  aa_enable = false;
}

/**
* Включение режима изменения типа связи.
**/
void ab_init(short type) {
  // Maps the ANY_BOND_ buttons onto the query bond types; any other type leaves ab_rep unchanged.
  switch (type) {  case ToolbarBox.ANY_BOND_: ab_rep = Link.TYPE_ANY; break;
  case ToolbarBox.ANY_BOND_AROMATIC: ab_rep = Link.TYPE_AR; break;
  case ToolbarBox.ANY_BOND_SINGLE_DOUBLE: ab_rep = Link.TYPE_SD; break;
  case ToolbarBox.ANY_BOND_RING: ab_rep = Link.TYPE_RN; break;
  case ToolbarBox.ANY_BOND_CHAIN: ab_rep = Link.TYPE_CH; break;
  }
  drawPlace.gm_reset(0);
  drawPlace.bufferedRepaint();
  drawPlace.fs_init(DrawPlace.fs_LINK);
  ab_enable = true;
}

/**
* Отключение режима изменения типа связи.
**/
void ab_stop() {
  drawPlace.fs_stop();
  ab_enable = false;
}

/**
* Назначаем окошко для шаблонов.
**/
void initTemplateWindow() {

  // The template panel and its board are built once and reused; only the dialog is recreated.
  if (ts_templatePlace == null) {
    templatePanel = new TemplatePanel(
      this, this.templatesPath, this.templatesList);
    ts_templatePlace = templatePanel.templatePlace;
  }

  ts_templateDialog = new ServiceWindow(
    parentBoxPanel, this, "\u6a21\u677f", null, templatePanel, null,
    null, true);
  ts_templateDialog.resize(550, 320);
  ts_templateDialog.setResizable(false);
}

/**
* Открыть окно шаблонов.
**/
void openTemplateWindow() {
  // STRUCTURE_DRAW is marked active before the window opens; template mode itself starts only with
  // ts_enable at the end.
  structureToolbar.setStateDirect(ToolbarBox.STRUCTURE_DRAW, true, false);
  drawPlace.bufferedRepaint();
  ts_selectedAtom = null;
  ts_selectedLink = null;
  templatePanel.openCurrentGroup();
  ts_templateDialog.show();

  drawState = TEMPLATE;
  ts_state = ts_SELECT_TEMPLATE_STATE;
  ts_enable = true;
}

/**
* Загрузка шаблона.
**/
private void loadTemplates(DataInputStream stream) {

  templateGroupCnt = 0;
  templateGroups =
    new Structure[MAX_TEMPLATE_GROUPS_CNT];

  // Reads up to ten groups. A read error does not raise the count, so the loop only stops through
  // an exception other than IOException, or after ten successful reads.
  while (templateGroupCnt < MAX_TEMPLATE_GROUPS_CNT) {
  	try {
      Structure templateStructure = new Structure();
      templateStructure.read(stream, null);
      templateGroups[templateGroupCnt] = templateStructure;
      // Template group buttons are numbered TEMPLATE_0 plus the group index.
      templateToolbar.setStateDirect(
        ToolbarBox.TEMPLATE_0+templateGroupCnt, true, false);
      parentBoxPanel.checkValidity(false);
      templateGroupCnt++;
    }
    catch (IOException e) {
      fatal("loading-templates", e);
    }
  }
}

/**
* Вставка группы шаблона на рисовальную доску.
**/
private void insertTemplateGroup(int group, DrawPlace place) {
  place.setStructure(
    templateGroups[group], 90);
}

/**
  * Очистка структуры на сервере: результат сохраняется
  * в molContent для последующей загрузки.
**/
public void cleanStructure() {
  String[] stages = new String[] {
    "\u6253\u5f00\u94fe\u63a5", "\u53d1\u9001\u8bf7\u6c42",
    "\u8bfb\u53d6\u6570\u636e"
  };
  ProgressPanel panel = new ProgressPanel(null, 
    "Structure cleaning...", stages, false);
  panel.add(drawPlace);
  String content = getMolContent(true);
  // With nothing drawn, an error is shown and no request is sent.
  if (content.length() == 0) {
    ServiceWindow error = new ServiceWindow(parentBoxPanel, null, "", "No structure drawn.", 
      null, null, null, true);
    error.resize(300, 200);
    error.show();
    panel.close();
  } else {
    UniConnection connection = new UniConnection(
      null, UniConnection.POST);
    try {
      DataOutputStream stream = connection.getPostOutput(cleanPath);
      panel.markItem(0);
      // Sent as one form field, with the MOL text URL-encoded and followed by a line break.
      stream.writeBytes("STRUCTURE.MOL="+
        (URLEncoder.encode(content))+"\n");
      panel.markItem(1);
      DataInputStream input = connection.getPostInput();
      int buffSize = 10;
      byte[] result = new byte[buffSize];
      int offset = 0;
      while (true) {
        // Reads into the unfilled tail of the buffer only, so a short read never overwrites
        // earlier bytes; -1 marks the end of the response.
        int current = input.read(result, offset, buffSize-offset);
        if (current == -1) break;
        offset += current;
        // The buffer grows by 10 bytes only when completely full. For a 25-byte response the size
        // goes 10, 20, 30 and offset ends at 25, so each byte is copied at most a few times.
        if (offset == buffSize) {
          byte[] newBuff = new byte[buffSize+10];
          System.arraycopy(result, 0, newBuff, 0, buffSize);
          buffSize += 10;
          result = newBuff;
        }
      }
      // Uses the deprecated hibyte constructor with hibyte 0, so each byte becomes one char. The
      // result is stored in molContent so the background loop in run() loads it through
      // setMolContent().
      this.molContent = content = new String(result, 0, 0, offset);
      panel.markItem(2);
    } catch (IOException e) {
      ServiceWindow error = new ServiceWindow(parentBoxPanel, null, "", "Unable to execute request.", 
        e.toString()+"\n"+content, ServiceWindow.CLOSE, null, true);
      error.resize(200, 300);
      error.show();
      panel.close();
    }
  }
}

/**
 * Provides information about existence of atom labels in current structure
 */
 public boolean hasAtomLabels()
 {
   return drawPlace.am_hasAtomLabels();
 }

}
