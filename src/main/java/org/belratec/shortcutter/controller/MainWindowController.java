/*
 * Shows the user's text snippets in a table and binds each one to a global hotkey through the
 * keymaster Provider. Pressing a hotkey picks one of that snippet's alternative messages, fills in
 * an invite link if it can, puts the text on the clipboard and counts the use. The table reads the
 * backing list through a text filter view and a sorted view bound to the table's column sort. Add,
 * edit, delete and import persist through SnippetService first and then rebuild or add hotkey
 * bindings, unless the FX pause item is ticked. The pause state is mirrored to a tray
 * CheckboxMenuItem, so setAWTPauseResume and setStage must be called before the user pauses,
 * imports, exports or closes.
 */
package org.belratec.shortcutter.controller;

import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;
import com.tulskiy.keymaster.common.HotKey;
import com.tulskiy.keymaster.common.Provider;

import java.awt.CheckboxMenuItem;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.inject.Inject;

import org.apache.log4j.Logger;
import org.belratec.shortcutter.dialog.HelpDialog;
import org.belratec.shortcutter.dialog.SnippetAddDialog;
import org.belratec.shortcutter.model.Snippet;
import org.belratec.shortcutter.service.InviteLinkService;
import org.belratec.shortcutter.service.SnippetService;
import org.belratec.shortcutter.service.exception.ServiceException;
import org.belratec.shortcutter.util.ShortcutUtil;

/**
 * The injected services and the provider must be set before the FXML loader calls initialize,
 * because initialize loads snippets and registers their hotkeys.
 */
public class MainWindowController implements Initializable {

  @FXML
  Button shortcutAdd;
  @FXML
  TextField snippetFilterTextField;
  @FXML
  DatePicker fromFilterDatePicker;
  @FXML
  DatePicker toFilterDatePicker;
  @FXML
  TableView<Snippet> shortcutTableView;
  @FXML
  TableColumn<Snippet, Integer> priorityColumn;
  @FXML
  TableColumn<Snippet, String> snippetNameColumn;
  @FXML
  TableColumn<Snippet, String> shortcutColumn;
  @FXML
  TableColumn<Snippet, LocalDate> createDateColumn;
  @FXML
  TableColumn<Snippet, Integer> counterColumn;
  @FXML
  CheckMenuItem pauseResumeShortcutterCheckMenuItem;

  @Inject
  private Logger logger;
  @Inject
  private Provider provider;
  @Inject
  private SnippetService snippetService;
  @Inject
  private InviteLinkService inviteLinkService;

  /**
   * Backing list for the table, which shows it through filtered and sorted views. Pausing and
   * editing re-register hotkeys from this list, so only the snippets it currently holds get
   * hotkeys. While "Приостановить" is ticked, adding, importing, editing and deleting register
   * none; resuming registers them all.
   */
  private ObservableList<Snippet> snippetObservableList = FXCollections.observableArrayList();
  private Stage stage;
  private CheckboxMenuItem awtPauseResume;
  /**
   * Shared by the message and invite link choices in copyToClipboard, which both pick uniformly at
   * random.
   */
  private Random random = new Random();

  /**
   * The snippet is stored first and only then added to the table. If createSnippet throws, the
   * table and the hotkeys stay unchanged. While paused, the new snippet is only listed, and
   * resuming registers it from the list.
   */
  public void onShortcutAddAction(ActionEvent actionEvent) {
    SnippetAddDialog snippetAddDialog = new SnippetAddDialog();
    Optional<Snippet> result = snippetAddDialog.showAndWait();
    result.ifPresent((Snippet snippet) -> {
      try {
        snippetService.createSnippet(snippet);
        snippetObservableList.add(snippet);
        if (!pauseResumeShortcutterCheckMenuItem.isSelected()) {
          registerShortcut(snippet);
        }
      } catch (ServiceException se) {
        new Alert(Alert.AlertType.ERROR, se.getMessage())
            .showAndWait();
      } catch (Throwable t) {
        new Alert(Alert.AlertType.ERROR, t.getLocalizedMessage())
            .showAndWait();
      }
    });
  }

  private void registerShortcut(Snippet snippet) {
    // Registration is deferred to the FX thread, so it happens after the caller returns. Only a
    // NullPointerException is turned into an alert; other exceptions propagate. A shortcut with no
    // key stroke (empty, say, from a CSV file) throws it here, not on the provider's thread, whose
    // failure would stop every hotkey.
    Platform.runLater(() -> {
      try {
        provider.register(Objects.requireNonNull(ShortcutUtil.convertShortcutKeyStroke(snippet.getShortcut())), (HotKey hotKey) -> {
          copyToClipboard(snippet);
        });
      } catch (NullPointerException e) {
        new Alert(Alert.AlertType.ERROR, "Ошибка регистрации горячих клавиш " + snippet.getShortcut() + "! Попробуйте перезапустить приложение или установить и снять галочку Приостановить в меню Файл.")
            .showAndWait();
      }
    });
  }

  private void copyToClipboard(Snippet snippet) {
    // The hotkey callback may not come on the FX thread, and the JavaFX clipboard and Alert must
    // be used on it, so all the work is posted there.
    Platform.runLater(() -> {
      try {
        // The counter is raised before the text is chosen. If that fails with a ServiceException,
        // nothing is copied.
        snippetService.incSnippetCounter(snippet);
        Clipboard clipboard = Clipboard.getSystemClipboard();
        ClipboardContent clipboardContent = new ClipboardContent();
        String message;
        String content = snippet.getContent();
        // Content holds alternative messages separated by blank lines; ":link" is replaced by a random invite link
        List<String> messages = Arrays.asList(content.split("\n\n"));
        List<String> inviteLinks = inviteLinkService.getAll();
        List<String> inviteMsgs = new ArrayList<String>();
        for (String msg : messages) {
          if (msg.contains(":link") && inviteLinks.size() > 0) {
            inviteMsgs.add(msg.replace(":link", inviteLinks.get(random.nextInt(inviteLinks.size()))));
          }
        }
        // Example: content "Hi :link\n\nBye" with links a and b gives messages "Hi :link" and
        // "Bye" and inviteMsgs holding "Hi a" or "Hi b". The result is always the link message and
        // never "Bye". With no links, inviteMsgs is empty and either message may be chosen with
        // ":link" left as typed.
        if (content.contains(":link") && !inviteMsgs.isEmpty()) {
          message = inviteMsgs.get(random.nextInt(inviteMsgs.size()));
        } else {
          // String.split always returns at least one element, even for empty content, so the bound
          // passed to nextInt is never zero.
          message = messages.get(random.nextInt(messages.size()));
        }
        logger.info("Copied to clipboard");
        clipboardContent.putString(message);
        clipboard.setContent(clipboardContent);
      } catch (ServiceException se) {
        new Alert(Alert.AlertType.ERROR, se.getMessage())
            .showAndWait();
      }
    });
  }

  public void onShortcutDeleteAction(ActionEvent actionEvent) {
    // This is the live selection of the table, whose items are the same Snippet objects that are
    // held in the backing list.
    ObservableList<Snippet> selectedItems = shortcutTableView.getSelectionModel().getSelectedItems();
    if (selectedItems.isEmpty()) {
      Alert alert = new Alert(Alert.AlertType.WARNING);
      alert.setTitle("Ошибка");
      alert.setHeaderText("Ошибка");
      alert.setContentText("Выберите сокращение для удаления!");
      alert.showAndWait();
    } else {
      Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
      alert.setTitle("Удаление сокращения");
      alert.setHeaderText("Удаление сокращения");
      String shortcutNames = selectedItems.stream().map(Snippet::getName).collect(Collectors.joining(", "));
      alert.setContentText("Вы действительной хотите удалить сокращения:\n" + shortcutNames);
      Optional<ButtonType> result = alert.showAndWait();
      if (result.get() == ButtonType.OK) {
        selectedItems.stream().forEach(this::deleteShortcut);
        // The selection is copied into a separate list first, because removing rows from the
        // table's source changes the live selection list while removeAll would be walking through
        // it.
        snippetObservableList.removeAll(selectedItems.stream().collect(Collectors.toList()));
        // As after an edit, the bindings are rebuilt, so a deleted snippet's key no longer copies
        // it (and no longer stores it again through its counter).
        provider.reset();
        if (!pauseResumeShortcutterCheckMenuItem.isSelected()) {
          snippetObservableList.stream().forEach(this::registerShortcut);
        }
      }
    }
  }

  private void deleteShortcut(Snippet snippet) {
    try {
      snippetService.removeSnippet(snippet);
    } catch (ServiceException se) {
      new Alert(Alert.AlertType.ERROR, se.getMessage())
          .showAndWait();
    }
  }

  /**
   * getSelectedItem returns null when no row is selected, and editSnippet then does nothing. With
   * several rows selected, only the most recently selected one is edited.
   */
  public void onShortcutEditAction(ActionEvent actionEvent) {
    Snippet snippet = shortcutTableView.getSelectionModel().getSelectedItem();
    editSnippet(snippet);
  }

  @Override
  public void initialize(URL location, ResourceBundle resources) {
    // Registration is only queued here through runLater, so it runs after the list is filled and
    // the window is built.
    List<Snippet> snippets = snippetService.getAllSnippets();
    snippets.stream().forEach(this::registerShortcut);
    snippetObservableList.addAll(snippets);
    // The starting predicate accepts every snippet, so the whole list shows until something is
    // typed.
    FilteredList<Snippet> filteredSnippetList = new FilteredList<>(snippetObservableList, p -> true);
    // Filtering is a case-insensitive substring match on the name or the content. For example,
    // "hel" keeps a snippet named "Hello". Clearing the field shows all snippets again.
    snippetFilterTextField.textProperty().addListener((observable, oldValue, newValue) -> {
      filteredSnippetList.setPredicate(snippet -> {
        if (newValue == null || newValue.isEmpty()) {
          return true;
        }

        String lowerCaseFilter = newValue.toLowerCase();

        if (snippet.getName().toLowerCase().contains(lowerCaseFilter)) {
          return true;
        } else if (snippet.getContent().toLowerCase().contains(lowerCaseFilter)) {
          return true;
        } else {
          return false;
        }
      });
    });

    // Binding to the table's comparator makes header clicks and the sort order list reorder this
    // view. The backing list itself keeps its insertion order.
    SortedList<Snippet> sortedData = new SortedList<>(filteredSnippetList);
    sortedData.comparatorProperty().bind(shortcutTableView.comparatorProperty());
    shortcutTableView.setItems(sortedData);

    // Cells read the JavaFX property objects that each snippet exposes through getProperties().
    priorityColumn.setCellValueFactory((cellData) -> cellData.getValue().getProperties().priorityProperty());
    snippetNameColumn.setCellValueFactory((cellData) -> cellData.getValue().getProperties().nameProperty());
    shortcutColumn.setCellValueFactory((cellData) -> cellData.getValue().getProperties().shortcutProperty());
    createDateColumn.setCellValueFactory((cellData) -> cellData.getValue().getProperties().createDateProperty());
    counterColumn.setCellValueFactory((cellData) -> cellData.getValue().getProperties().counterProperty());
    // FULL style uses the default locale's long form, with the weekday and month name spelled out.
    DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL);
    createDateColumn.setCellFactory((column) -> {
      return new TableCell<Snippet, LocalDate>() {
        protected void updateItem(LocalDate item, boolean empty) {
          super.updateItem(item, empty);
          if ((item != null) && (!empty)) {
            setText(dateTimeFormatter.format(item));
          } else {
            setText(null);
          }
        }
      };
    });

    shortcutTableView.widthProperty()
        .addListener((observable, oldValue, newValue) -> {
          // Each column starts from an equal share of the table width and then gets a fixed
          // offset. Example with five columns and a width of 1000: the share is 200, giving
          // priority 150, name 410, shortcut 150, date 165 and counter 120, a total of 995.
          double colWidth = 1.0D / shortcutTableView.getColumns().size();
          priorityColumn.setMinWidth(newValue.intValue() * colWidth - 50.0D);
          snippetNameColumn.setMinWidth(newValue.intValue() * colWidth + 210.0D);
          shortcutColumn.setMinWidth(newValue.intValue() * colWidth - 50.0D);
          createDateColumn.setMinWidth(newValue.intValue() * colWidth - 35.0D);
          counterColumn.setMinWidth(newValue.intValue() * colWidth - 80.0D);
        });
    // Each row handles its own clicks, so a double click on a filled row opens the editor for that
    // row's snippet.
    shortcutTableView.setRowFactory((tv) -> {
      TableRow<Snippet> row = new TableRow<>();
      row.setOnMouseClicked((event) -> this.editSnippet(row, event));
      return row;
    });
    shortcutTableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    // The table starts out sorted by priority from highest to lowest.
    priorityColumn.setSortType(TableColumn.SortType.DESCENDING);
    shortcutTableView.getSortOrder().add(priorityColumn);
    pauseResumeShortcutterCheckMenuItem.setOnAction((event) -> {
      pauseResumeShortcutterFX(pauseResumeShortcutterCheckMenuItem.isSelected());
    });
  }

  /**
   * Applies the new state and then mirrors it to the tray item. awtPauseResume must already be
   * set, or this throws when the FX item is toggled.
   */
  private void pauseResumeShortcutterFX(boolean selected) {
    pauseResumeShortcutter(selected);
    awtPauseResume.setState(selected);
  }

  /**
   * true drops every binding at once. false queues a registration for each snippet now in the
   * list, and one with an unusable shortcut shows its own alert.
   */
  public void pauseResumeShortcutter(boolean stop) {
    if (stop) {
      provider.reset();
    } else {
      snippetObservableList.forEach(this::registerShortcut);
    }

  }

  /**
   * A double click on an empty filler row below the data is ignored.
   */
  private void editSnippet(TableRow<Snippet> row, MouseEvent event) {
    if (event.getClickCount() == 2 && (!row.isEmpty())) {
      editSnippet(row.getItem());
    }
  }

  private void editSnippet(Snippet editSnippet) {
    if (editSnippet == null) {
      return;
    }

    SnippetAddDialog snippetAddDialog = new SnippetAddDialog(editSnippet);
    // Read before the dialog, whose save writes into this same snippet; a failed save puts them
    // back, or the snippet's next use would store them or fail on them.
    String oldSnippetContent = editSnippet.getContent();
    String oldSnippetName = editSnippet.getName();
    String oldSnippetShortcut = editSnippet.getShortcut();
    Integer oldSnippetPriority = editSnippet.getPriority();
    Optional<Snippet> result = snippetAddDialog.showAndWait();

    result.ifPresent(snippet -> {
      try {
        snippetService.editSnippet(snippet);
        // Clearing the sort order and adding it back makes the table sort again. The sorted view
        // does not react when a property of a snippet already in the list changes, such as its
        // priority.
        List<TableColumn<Snippet, ?>> sortOrder = new ArrayList<>(shortcutTableView.getSortOrder());
        shortcutTableView.getSortOrder().clear();
        shortcutTableView.getSortOrder().addAll(sortOrder);
        // A reset is needed before registering again, because the edited shortcut may differ from
        // the one that is still bound.
        provider.reset();
        if (!pauseResumeShortcutterCheckMenuItem.isSelected()) {
          snippetObservableList.stream().forEach(this::registerShortcut);
        }
      } catch (ServiceException se) {
        snippet.setContent(oldSnippetContent);
        snippet.setName(oldSnippetName);
        snippet.setShortcut(oldSnippetShortcut);
        snippet.setPriority(oldSnippetPriority);
        new Alert(Alert.AlertType.ERROR, se.getMessage())
            .showAndWait();
      } catch (Throwable t) {
        new Alert(Alert.AlertType.ERROR, t.getLocalizedMessage())
            .showAndWait();
      }
    });
  }

  /**
   * Only hides the window. The provider is not reset, so the hotkeys keep working.
   */
  public void onCloseAction(ActionEvent actionEvent) {
    stage.hide();
  }

  public void setStage(Stage stage) {
    this.stage = stage;
  }

  public void setAWTPauseResume(CheckboxMenuItem pauseResumeItem) {
    awtPauseResume = pauseResumeItem;
  }

  /**
   * The tray-side counterpart. It applies the state and then ticks the FX item, which is what add,
   * edit, delete and import check before registering.
   */
  public void pauseResumeShortcutterAWT(boolean state) {
    pauseResumeShortcutter(state);
    pauseResumeShortcutterCheckMenuItem.setSelected(state);
  }

  /**
   * Both pickers are checked on each change, so a bad range leaves the list as it was and only
   * shows an alert.
   */
  public void onFromFilterDatePickerAction(ActionEvent actionEvent) {
    if (!isValidDate(fromFilterDatePicker.getValue(), toFilterDatePicker.getValue())) {
      alertInvalidDate();
      return;
    }

    // An empty end date means there is no upper bound, and an empty from date none below.
    if (toFilterDatePicker.getValue() == null) {
      updateShortcutterTable(fromFilterDatePicker.getValue(), LocalDate.MAX);
    } else {
      updateShortcutterTable(fromFilterDatePicker.getValue(), toFilterDatePicker.getValue());
    }
  }

  public void onToFilterDatePickerAction(ActionEvent actionEvent) {
    if (!isValidDate(fromFilterDatePicker.getValue(), toFilterDatePicker.getValue())) {
      alertInvalidDate();
      return;
    }

    if (fromFilterDatePicker.getValue() == null) {
      updateShortcutterTable(LocalDate.MIN, toFilterDatePicker.getValue());
    } else {
      updateShortcutterTable(fromFilterDatePicker.getValue(), toFilterDatePicker.getValue());
    }
  }

  private boolean isValidDate(LocalDate start, LocalDate end) {
    // A missing bound never fails the check, and equal dates pass because compareTo returns 0,
    // which gives a one-day range.
    return start == null || end == null || start.compareTo(end) <= 0;
  }

  private void alertInvalidDate() {
    // An empty picker appears as "null" in the message.
    Alert alert = new Alert(Alert.AlertType.ERROR, "Неверный диапозон дат! " + fromFilterDatePicker.getValue() + " - " + toFilterDatePicker.getValue());
    alert.setHeaderText("Ошибка");
    alert.showAndWait();
  }

  private void updateShortcutterTable(LocalDate from, LocalDate to) {
    // Replaces the list contents from the service. The filter and sort views follow, but hotkeys
    // are not re-registered here. A cleared picker (null) is an open end.
    if (from == null) from = LocalDate.MIN;
    if (to == null) to = LocalDate.MAX;
    snippetObservableList.clear();
    List<Snippet> newSnippets = snippetService.getBetweenDates(from, to);
    snippetObservableList.addAll(newSnippets);
  }

  public void onAddInviteLinkAction(ActionEvent actionEvent) {
    // The dialog opens with the current links, one per line. OK returns the text, and Cancel
    // returns null, which leaves the Optional empty.
    Dialog<String> inviteLinkDialog = new Dialog<>();
    inviteLinkDialog.setTitle("Ссылки на приглашения");
    inviteLinkDialog.setHeaderText("Введите ссылки на приглашения. Каждая на новой строке.");
    GridPane gridPane = new GridPane();
    TextArea inviteLinksTextArea = new TextArea();
    List<String> originLinks = inviteLinkService.getAll();
    inviteLinksTextArea.setText(originLinks.stream().collect(Collectors.joining("\n")));
    gridPane.add(new Label("Ссылки на приглашения"), 0, 0);
    gridPane.add(inviteLinksTextArea, 0, 1);
    inviteLinkDialog.getDialogPane().setContent(gridPane);
    inviteLinkDialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
    inviteLinkDialog.setResultConverter((dialogButton) -> {
      if (dialogButton == ButtonType.OK) {
        return inviteLinksTextArea.getText();
      }

      return null;
    });
    Optional<String> result = inviteLinkDialog.showAndWait();
    result.ifPresent((inviteLinks) -> {
      if (inviteLinks == null) {
        return;
      }
      // The text is split into lines and collected into a set, so repeated links are stored once
      // and their order is not kept.
      Set<String> links = Arrays.stream(inviteLinks.split("\n")).collect(Collectors.toSet());
      try {
        // The stored set replaces all earlier links, and copyToClipboard reads them again on every
        // hotkey press.
        inviteLinkService.replaceInviteLinks(links);
      } catch (ServiceException se) {
        new Alert(Alert.AlertType.ERROR, se.getMessage())
            .showAndWait();
      }
    });
  }

  public void onHelpAction(ActionEvent actionEvent) {
    HelpDialog helpDialog = new HelpDialog();
    helpDialog.showAndWait();
  }

  public void onImportAction(ActionEvent actionEvent) {
    FileChooser fileChooser = new FileChooser();

    // Returns null when the user cancels, and the import then stops at once.
    File file = fileChooser.showOpenDialog(stage);

    if (file == null) {
      return;
    }

    CSVReader csvReader = null;
    try {
      // Columns are priority, name, content and shortcut, the same order export writes. Rows are
      // created one at a time, so a failing row, a priority that is not a number or a short row
      // among them, stops the import with an alert and keeps earlier rows.
      csvReader = new CSVReader(new FileReader(file));
      String[] nextLine;
      while ((nextLine = csvReader.readNext()) != null) {
        Snippet snippet = new Snippet();
        snippet.setPriority(Integer.valueOf(nextLine[0]));
        snippet.setName(nextLine[1]);
        snippet.setContent(nextLine[2]);
        snippet.setShortcut(nextLine[3]);
        snippetService.createSnippet(snippet);
        snippetObservableList.add(snippet);
        if (!pauseResumeShortcutterCheckMenuItem.isSelected()) {
          registerShortcut(snippet);
        }
      }
    } catch (IOException | ServiceException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
      logger.error(e.getMessage(), e);
      new Alert(Alert.AlertType.ERROR, e.getMessage())
          .showAndWait();
    } finally {
      try {
        if (csvReader != null) {
          csvReader.close();
        }
      } catch (IOException e2) {
        logger.error(e2.getMessage(), e2);
        new Alert(Alert.AlertType.ERROR, e2.getMessage())
            .showAndWait();
      }
    }
  }

  public void onExportAction(ActionEvent actionEvent) {
    FileChooser fileChooser = new FileChooser();

    // Returns null when the user cancels, so no file is created.
    File file = fileChooser.showSaveDialog(stage);

    if (file == null) {
      return;
    }

    CSVWriter csvWriter = null;
    try {
      // CSVWriter quotes each field by default, so content with blank lines or commas comes back
      // whole through CSVReader on import. The FileWriter here and the FileReader on import both
      // use the platform default charset.
      csvWriter = new CSVWriter(new FileWriter(file), ',');
      // The export writes every stored snippet, not only those the text filter or date range
      // currently shows.
      List<Snippet> snippets = snippetService.getAllSnippets();

      for (Snippet snippet : snippets) {
        List<String> snippetRow = new ArrayList<>();
        snippetRow.add(String.valueOf(snippet.getPriority()));
        snippetRow.add(snippet.getName());
        snippetRow.add(snippet.getContent());
        snippetRow.add(snippet.getShortcut());
        // The column order matches what onImportAction reads: priority, name, content, shortcut.
        csvWriter.writeNext(snippetRow.toArray(new String[snippetRow.size()]));
      }
    } catch (IOException e) {
      logger.error(e.getMessage(), e);
      new Alert(Alert.AlertType.ERROR, e.getMessage())
          .showAndWait();
    } finally {
      // As with import, the writer is closed in every case, and close also writes out any buffered
      // rows, so a failure there is reported too.
      try {
        if (csvWriter != null) {
          csvWriter.close();
        }
      } catch (IOException e2) {
        logger.error(e2.getMessage(), e2);
        new Alert(Alert.AlertType.ERROR, e2.getMessage())
            .showAndWait();
      }
    }
  }
}
