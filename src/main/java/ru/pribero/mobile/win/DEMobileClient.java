/*
 * A MIDlet that builds a main menu, a connect screen and a seven-tab entry form, then passes every
 * command and field edit to a WalletController. The constructor builds only the main menu and
 * loader. startApp sets up the display, starts a StartupThread, and creates the alert, the
 * controller and the other two screens. Screen commands arrive at commandAction(Command,
 * Displayable). List item commands arrive at commandAction(Command, FormField). Both end in
 * onFieldCommand for anything not matched earlier. Field edits flow through onFieldChanged into
 * controller setters, and tab switches rebuild the form's command set in onTabChanged.
 */
package ru.pribero.mobile.win;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.ActionHandler;
import unnamed.AlertBox;
import unnamed.AnimationCanvas;
import unnamed.ChoiceList;
import unnamed.CommandHandler;
import unnamed.CurrencyField;
import unnamed.DateField;
import unnamed.DisplayInit;
import unnamed.FieldListener;
import unnamed.FormContainer;
import unnamed.FormField;
import unnamed.ScreenList;
import unnamed.StartupThread;
import unnamed.StorageException;
import unnamed.TabbedForm;
import unnamed.TextInput;
import unnamed.WalletController;

/**
 * One object listens for every screen, list and field, so each handler tells sources apart by
 * comparing references (==) against these fields, not by labels or types.
 */
public class DEMobileClient extends MIDlet implements ActionHandler, FieldListener, CommandListener, CommandHandler {
 
    public ScreenList mainMenu;
    
    /**
     * Position that addItem returned for offlineItem in the main menu, kept so that item can be
     * addressed later by index.
     */
    public int statusIndex;
    public boolean started = false;
    public CurrencyField notebookTitleItem;    
    public ChoiceList notebookChoice;    
    public CurrencyField offlineItem;    
    public Command startCommand;    
    public Command refreshCommand;    
    public Command disconnectCommand;    
    public Command connectCommand;    
    public Command helpCommand;    
    public Command exitCommand;
    
    public ScreenList connectScreen;   
    public TextInput tetradNumberField;    
    public TextInput passwordField;    
    public Command addTetradCommand;    
    public Command cancelCommand;
    
    public TabbedForm entryForm;
    /**
     * Last tab that onTabChanged acted on; it starts at 0, matching the form's first tab. The
     * unsentCommand branch dispatches on this value rather than on the form's live selected index.
     */
    public int currentTab = 0;
    public ChoiceList typeChoice;
    public TextInput amountField;
    public ChoiceList accountChoice;
    public ChoiceList currencyChoice;   
    public ChoiceList categoryChoice;
    public DateField dateField;
    public TextInput commentField;
    public Command sendCommand;    
    public Command unsentCommand;    
    public Command menuCommand;
    public DateField withdrawDateField;
    public ChoiceList bankAccountChoice;    
    public ChoiceList cashAccountChoice;
    public CurrencyField receivedCurrency;
    public TextInput receivedAmountField;
    public TextInput withdrawCommentField;
    public DateField exchangeDateField;
    public TextInput givenAmountField;
    public ChoiceList exchangedCashChoice;
    public CurrencyField givenCurrency;
    public TextInput receivedSumField;
    public ChoiceList receivedCashChoice;
    public CurrencyField exchangeReceivedCurrency;
    public TextInput exchangeCommentField;    
    public ChoiceList favoritesList;    
    public Command favoriteCommand;    
    public ChoiceList unsentList;    
    public ChoiceList historyList;   
    public ChoiceList balancesList;    
    public Command markAllCommand;    
    public Command unmarkAllCommand;    
    public Command editCommand;    
    public Command deleteCommand;    
    public Command showCommand;
    
    /**
     * A single alert serves every message: each use sets its type and text, then makes it current,
     * so a new message replaces the previous one.
     */
    public AlertBox alertBox;    
    public AnimationCanvas loader;
    
    /**
     * Created in startApp with this MIDlet. Every send, edit, list load and stored-entry operation
     * below goes through it.
     */
    public WalletController controller;

    /**
     * The main menu is built here, before startApp, so it already exists when startApp first makes
     * it current; the loader made here is stopped at the end of startApp.
     */
    public DEMobileClient() {
        System.out.println("polish GUI");
        mainMenu = new ScreenList("мобильный терминал Ledgerly", DisplayInit.mainScreenStyle);
        buildMainScreen();
        loader = new AnimationCanvas();
    }

    /**
     * Builds the entry form, its seven tabs and all its commands. The first argument of each
     * insert call is the tab index, matching the position in tabNames: 0 for a single operation, 1
     * for a cash withdrawal, 2 for a currency exchange, and 3 to 6 for the list tabs.
     */
    private void buildEntryForm() {
    	String[] tabNames = {
        		"операция",
        		"банкомат",
        		"обмен вал.",
				"избранное",
        		"неотправленное",
				"история",
				"балансы"
        };
        entryForm = new TabbedForm("ввод данных", tabNames, null, DisplayInit.tabbedFormStyle);
        
        // The form reports tab changes through the CommandHandler interface and field changes
        // through FieldListener, both set up on this object.
        entryForm.setCommandHandler(this);
        
        // tab 0
        typeChoice = new ChoiceList("тип", Choice.POPUP, DisplayInit.popupChoiceStyle);
        entryForm.insert(0, typeChoice);
        typeChoice.append("расход", null, DisplayInit.choiceItemStyle);
        typeChoice.append("доход", null, DisplayInit.choiceItemStyle);
        // NUMERIC allows up to 10 characters, including a minus sign. onFieldChanged parses this
        // text with Integer.parseInt, so 9999999999 exceeds 2147483647, throws, and is stored as
        // 0.
        amountField = new TextInput("сумма", "", 10, TextField.NUMERIC, DisplayInit.inputStyle);
        entryForm.insert(0, amountField);
        accountChoice = new ChoiceList("счет", Choice.POPUP, DisplayInit.popupChoiceStyle);
        entryForm.insert(0, accountChoice);
        currencyChoice = new ChoiceList("валюта", Choice.POPUP, DisplayInit.popupChoiceStyle);
        entryForm.insert(0, currencyChoice);
        categoryChoice = new ChoiceList("категория", Choice.POPUP, DisplayInit.popupChoiceStyle);
        entryForm.insert(0, categoryChoice);
        dateField = new DateField("дата", 1, DisplayInit.inputStyle);
        entryForm.insert(0, dateField);
        commentField = new TextInput("комментарии", "", 50, TextField.ANY, DisplayInit.inputStyle);
        entryForm.insert(0, commentField);
        
		// tab 1
        bankAccountChoice = new ChoiceList("банковский счет", Choice.POPUP, DisplayInit.popupChoiceStyle);
        entryForm.insert(1, bankAccountChoice);
        receivedAmountField = new TextInput("полученная сумма", "", 10, TextField.NUMERIC, DisplayInit.inputStyle);
        entryForm.insert(1, receivedAmountField);
        cashAccountChoice = new ChoiceList("наличный счет", Choice.POPUP, DisplayInit.popupChoiceStyle);
        entryForm.insert(1, cashAccountChoice);
        // Info items such as this currency label are never matched in onFieldChanged, so they
        // change no controller state when edited.
        receivedCurrency = new CurrencyField("полученная валюта", "RUB", 0, DisplayInit.infoItemStyle);
        entryForm.insert(1, receivedCurrency);
        withdrawDateField = new DateField("дата", 1, DisplayInit.inputStyle);
        entryForm.insert(1, withdrawDateField);
        withdrawCommentField = new TextInput("комментарии", "", 50, TextField.ANY, DisplayInit.inputStyle);
        entryForm.insert(1, withdrawCommentField);        
        
        // tab 2
        exchangeDateField = new DateField("дата", 1, DisplayInit.inputStyle);
        entryForm.insert(2, exchangeDateField);
        exchangedCashChoice = new ChoiceList("обмениваемые нал.", Choice.POPUP, DisplayInit.popupChoiceStyle);
        entryForm.insert(2, exchangedCashChoice);
        givenAmountField = new TextInput("сдаваемая сумма", "", 10, TextField.NUMERIC, DisplayInit.inputStyle);
        entryForm.insert(2, givenAmountField);
        givenCurrency = new CurrencyField("сдаваемая валюта", "USD", 0, DisplayInit.infoItemStyle);
        entryForm.insert(2, givenCurrency);
        receivedCashChoice = new ChoiceList("полученный нал.", Choice.POPUP, DisplayInit.popupChoiceStyle);
        entryForm.insert(2, receivedCashChoice);
        receivedSumField = new TextInput("полученная сумма", "", 10, TextField.NUMERIC, DisplayInit.inputStyle);
        entryForm.insert(2, receivedSumField);
        exchangeReceivedCurrency = new CurrencyField("полученная валюта", "RUB", 0, DisplayInit.infoItemStyle);
        entryForm.insert(2, exchangeReceivedCurrency);
        exchangeCommentField = new TextInput("комментарии", "", 50, TextField.ANY, DisplayInit.inputStyle);
        entryForm.insert(2, exchangeCommentField);        
        
        // tab 3
        favoritesList = new ChoiceList(null, Choice.MULTIPLE, DisplayInit.multipleChoiceStyle);
        // tab 4
        unsentList = new ChoiceList(null, Choice.MULTIPLE, DisplayInit.multipleChoiceStyle);
        // tab 5
        historyList = new ChoiceList(null, Choice.MULTIPLE, DisplayInit.multipleChoiceStyle);
        // tab 6
        balancesList = new ChoiceList(null, Choice.MULTIPLE, DisplayInit.multipleChoiceStyle);
        
        // These item commands must exist before the addCommand calls below, which attach the same
        // instances to several lists. onFieldCommand then tells the lists apart by the fieldItem
        // argument.
        markAllCommand = new Command("выделить", Command.ITEM, 5);
        unmarkAllCommand = new Command("снять выд.", Command.ITEM, 6);
        deleteCommand = new Command("удалить", Command.ITEM, 7);
        editCommand = new Command("редакт.", Command.ITEM, 8);
        showCommand = new Command("показать", Command.ITEM, 9);

        entryForm.insert(3, favoritesList);
        entryForm.insert(4, unsentList);
        entryForm.insert(5, historyList);
        entryForm.insert(6, balancesList);

        // Only favoritesList, unsentList and historyList get item commands and this object as their
        // listener. balancesList has none.
        favoritesList.addCommand(deleteCommand);
        favoritesList.addCommand(editCommand);
        // Item commands on this list arrive at commandAction(Command, FormField), which hands the
        // list itself to onFieldCommand as fieldItem; onFieldCommand casts it to ChoiceList.
        favoritesList.setItemCommandListener(this);

    	// sendCommand is created here, before unsentList.addCommand(sendCommand) below, which
    	// needs the instance to exist. The same object serves both the form and the unsent list,
    	// and the handlers tell them apart by source.
    	sendCommand = new Command("отправить", Command.OK, 1);
        unsentCommand = new Command("в неотправл.", Command.SCREEN, 2);
        menuCommand = new Command("в меню", Command.EXIT, 10);

        // Because sendCommand is also an item command here, it reaches the batch-send branch of
        // onFieldCommand with fieldItem == unsentList, not the per-tab send in commandAction.
        unsentList.addCommand(markAllCommand);
        unsentList.addCommand(unmarkAllCommand);
        unsentList.addCommand(deleteCommand);
        unsentList.addCommand(editCommand);
        unsentList.addCommand(sendCommand);
                
        historyList.addCommand(editCommand);
        historyList.setItemCommandListener(this);
        
        unsentList.setItemCommandListener(this);
        
        // This starting set matches what onTabChanged installs for tab 0. Later switches remove
        // and re-add these same Command instances.
        entryForm.addCommand(sendCommand);
        entryForm.addCommand(unsentCommand);
        entryForm.addCommand(menuCommand);

		favoriteCommand = new Command("в избранное", Command.SCREEN, 3);
		entryForm.addCommand(favoriteCommand);

        entryForm.setCommandListener(this);
		entryForm.setFieldListener(this);        
	}
    
    /**
     * Builds the screen whose two fields commandAction reads when addTetradCommand fires.
     */
    private void buildConnectForm() {
        connectScreen = new ScreenList("подключение теради", DisplayInit.connectScreenStyle);
        
        tetradNumberField = new TextInput("номер тетради", "", 10, TextField.NUMERIC, DisplayInit.inputStyle);
        connectScreen.addItem(tetradNumberField);
        // Each field is cleared after being added to the screen, so it starts empty.
        tetradNumberField.setString("");        

        passwordField = new TextInput("пароль", "", 20, TextField.ANY, DisplayInit.inputStyle);
        connectScreen.addItem(passwordField);
        passwordField.setString("");        

        // Both commands share type and priority, so only the reference check in commandAction
        // separates add from cancel.
        addTetradCommand = new Command("добавить", Command.SCREEN, 2);
        connectScreen.addCommand(addTetradCommand);
        
    	cancelCommand = new Command("отменить", Command.SCREEN, 2);
    	connectScreen.addCommand(cancelCommand);
        
        connectScreen.setCommandListener(this);  
    }
        
    /**
     * Fills the main menu and creates its commands. Only connect, help and exit are attached here.
     * The start, refresh and disconnect instances are kept in fields so onFieldCommand can compare
     * against them.
     */
    private void buildMainScreen() {
        notebookTitleItem = new CurrencyField("тетрадь", null, DisplayInit.titleItemStyle);
        mainMenu.addItem(notebookTitleItem);
        offlineItem = new CurrencyField(null, "тетрадь не подключена", 0, DisplayInit.infoItemStyle);
        statusIndex = mainMenu.addItem(offlineItem);
        
        startCommand = new Command("начать", "начать ввод", Command.ITEM, 1);
        refreshCommand = new Command("обновить", "обновить тетрадь", Command.ITEM, 4);
        disconnectCommand = new Command("отключить", "отключить терадь", Command.ITEM, 5);
        connectCommand = new Command("подкл. терадь", "подключить терадь", Command.SCREEN, 2);
        helpCommand = new Command("помощь", Command.HELP, 2);
        exitCommand = new Command("выход", Command.EXIT, 2);
        
        mainMenu.addCommand(connectCommand);
        mainMenu.addCommand(helpCommand);
        mainMenu.addCommand(exitCommand);
        
        mainMenu.setCommandListener(this);
    }

    /**
     * DisplayInit.display and DisplayInit.midlet are assigned before the first setCurrent call.
     * Everything from the alert to the entry form is then built on this thread while the
     * StartupThread runs.
     */
    protected void startApp() {

    	DisplayInit.display = Display.getDisplay(this);
    	DisplayInit.midlet = this;
    	
		Display display = Display.getDisplay(this);
		
		// Taken before the screens are built, so the elapsed-time check below covers building the
		// controller and both forms.
		long startTime = new Date().getTime();
		
		DisplayInit.setCurrent(display, mainMenu);
    	
		new StartupThread(this, display).start();
		
		alertBox = new AlertBox(null,"", null, AlertType.WARNING);
    	controller = new WalletController(this);    	
        
        buildConnectForm();
        buildEntryForm();
        
        // keep the start screen visible for at least five seconds
        if(new Date().getTime() - startTime < 5000) {
            try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}
        }

        loader.stop();

        // The main menu is made current again after the wait, replacing whatever screen became
        // current in the meantime.
        DisplayInit.setCurrent(display, mainMenu);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

	/**
	 * The checks run in order and the first match wins. Pairs tied to one screen come first, then
	 * commands matched from any source. Anything left over goes to onFieldCommand with a null
	 * fieldItem, because no list item is involved.
	 */
	public void commandAction(Command cmnd, Displayable disp) {
		Display display = Display.getDisplay(this);
		if (cmnd == connectCommand && disp == mainMenu) {
			DisplayInit.setCurrent(display, connectScreen);
		} 
		else if (disp == connectScreen && cmnd == addTetradCommand) {
			controller.connect(tetradNumberField.getString(), passwordField.getString());
		} 
		else if (disp == connectScreen && cmnd == cancelCommand) {
			DisplayInit.setCurrent(display, mainMenu);
		}
		else if (disp == entryForm && cmnd == menuCommand) {
        	DisplayInit.setCurrent(display, mainMenu);
		} 
		else if (disp == entryForm && cmnd == sendCommand) {
			// Sends the data of the tab the form shows now. Tabs 3 to 6 have no case, and
			// onTabChanged does not put sendCommand on the form there.
			switch (entryForm.getSelectedIndex()) {
			case 0:
				controller.sendOperation();
				break;
			case 1:
				controller.sendWithdrawOnline();
				break;
			case 2:
				controller.sendExchange();
				break;
			}
		} 
		else if (disp == entryForm && cmnd == favoriteCommand) {
			// Only tab 0 stores a favorite; onTabChanged attaches favoriteCommand to the form only
			// for that tab. The confirmation alert follows the switch in every case.
			switch (entryForm.getSelectedIndex()) {
			case 0:
				controller.addOperationToFavorites();
				break;
			}
			alertBox.setType(AlertType.INFO);
			alertBox.setMessage("добавленно в избранное");
			DisplayInit.setCurrent(display, alertBox);
		} 
		else if (cmnd == unsentCommand) {
			// Chooses the offline store by currentTab, the tab recorded by onTabChanged, and then
			// always shows the confirmation alert.
			switch (currentTab) {
			case 0:
				controller.sendOperationOffline();
				break;
			case 1:
				controller.sendWithdrawOffline();
				break;
			case 2:
				controller.sendExchangeOffline();
				break;
			}
			alertBox.setType(AlertType.INFO);
			alertBox.setMessage("добавленно в неотправленное");
			DisplayInit.setCurrent(display, alertBox);
		} 
		else if (cmnd == showCommand) {
			// showCommand is on the form only while tab 6 is active, so this asks the controller
			// for balances from that tab.
			controller.requestBalances();
		} 
		else if (cmnd == helpCommand) {
			alertBox.setType(AlertType.INFO);
			alertBox.setMessage("подключите тетрадь по номеру и паролю, выберите её и нажмите начать, чтобы вводить операции");
			DisplayInit.setCurrent(display, alertBox);
		}
		else {
			onFieldCommand(cmnd, null);
		}
	}

	/**
	 * Entry point for item commands from the favorites, unsent and history lists; fieldItem is the
	 * list the command came from.
	 */
	public void commandAction(Command cmnd, FormField fieldItem) {
		onFieldCommand(cmnd, fieldItem);
	}

	/**
	 * Reacts only to entryForm, and only when the new index differs from currentTab, so repeated
	 * reports for the same tab do not reload a list or stack commands. Going from tab 0 to tab 6,
	 * for example, removes all five commands, adds menuCommand, loads accounts, adds showCommand
	 * and sets currentTab to 6. Going back to tab 2 then removes showCommand again.
	 */
	public void onTabChanged(FormContainer formItem) {
		if(formItem == entryForm) {
			int index = entryForm.getSelectedIndex();
			if(currentTab != index)  {
				
				entryForm.removeCommand(sendCommand);
				entryForm.removeCommand(unsentCommand);
				entryForm.removeCommand(menuCommand);
				entryForm.removeCommand(showCommand);
				entryForm.removeCommand(favoriteCommand);
				
				switch (index) {
				case 0:
					entryForm.addCommand(sendCommand);
					entryForm.addCommand(unsentCommand);
					entryForm.addCommand(favoriteCommand);
					entryForm.addCommand(menuCommand);
					break;
				case 1:
				case 2:
					entryForm.addCommand(menuCommand);
					entryForm.addCommand(sendCommand);
					entryForm.addCommand(unsentCommand);
					break;
				case 3:
					entryForm.addCommand(menuCommand);
					controller.showFavorites();
					break;
				case 4:
					entryForm.addCommand(menuCommand);
					controller.showUnsent();
					break;
				case 5:
					entryForm.addCommand(menuCommand);
					// On tab 5, menuCommand is added both before and after showHistory.
					controller.showHistory();
					entryForm.addCommand(menuCommand);
					break;
				case 6:
					entryForm.addCommand(menuCommand);
					// Only tab 6 gets showCommand, which the command handler maps to
					// controller.requestBalances.
					controller.showAccounts();
					entryForm.addCommand(showCommand);
					break;
				}	
				
				// Updated only after the controller call for the tab has returned, so currentTab
				// names the tab whose commands and contents are now in place.
				currentTab = index;
			}			
		}
	}

	/**
	 * Shared tail of both commandAction methods. Screen-level commands here ignore fieldItem,
	 * while the mark, edit, delete and list-send branches read it as the list the command came
	 * from.
	 */
	public void onFieldCommand(Command cmnd, FormField fieldItem) {
		Display display = Display.getDisplay(this);
		if (cmnd == exitCommand) {
			// notifyDestroyed ends the MIDlet at once; under MIDP it does not call destroyApp
			// first.
			notifyDestroyed();
		} 
		else if (cmnd == startCommand) {
			// notebookChoice is built by the controller and has a selected entry.
			int index = notebookChoice.getSelectedIndex();
			String entryId = notebookChoice.getString(index);
			// If selectEntry throws a StorageException, its alert is shown instead of the form.
			try {
				controller.selectEntry(entryId);
				DisplayInit.setCurrent(display, entryForm);
			} catch (StorageException e) {
				e.show(controller);
			}
		} 
		else if (cmnd == refreshCommand) {
			int index = notebookChoice.getSelectedIndex();
			String entryId = notebookChoice.getString(index);
			// Reconnecting passes the password stored with the found entry, as the connect screen
			// does.
			controller.connect(entryId, controller.findEntry(entryId).password);
		} 
		else if (cmnd == disconnectCommand) {
			int index = notebookChoice.getSelectedIndex();
			String entryId = notebookChoice.getString(index);
			try {
				// The list position is passed too, but removeEntry does not use it: it drops the
				// stored record and rebuilds the whole list.
				controller.removeEntry(entryId, index);
			} catch (StorageException e) {
				e.show(controller);
			}
		} 
		else if (cmnd == connectCommand) {
			DisplayInit.setCurrent(display, connectScreen);
		} 
		else if (cmnd == menuCommand) {
			DisplayInit.setCurrent(display, mainMenu);
		} 
		else if (cmnd == markAllCommand || cmnd == unmarkAllCommand) {

			// Sets every entry of the source list to the same state: selected for markAllCommand,
			// cleared for unmarkAllCommand.
			ChoiceList list = (ChoiceList)fieldItem;
        	int count = list.size();
        	boolean mark = (cmnd == markAllCommand);
        	
        	for (int i = 0; i < count; i++) {
    			list.setSelectedIndex(i, mark);
			}
			
		}
		else if (cmnd == editCommand) {
			// Counts the selected entries and keeps the last selected index. Only a count of
			// exactly one leads to editing. For example, with entries 1 and 3 selected the count
			// is 2 and a warning appears; with only entry 3 selected, the controller edits entry
			// 3.
			ChoiceList list = (ChoiceList)fieldItem;
        	int count = list.size();
        	int selectedCount = 0; 
        	int selectedIndex = 0;
        	for (int i = 0; i < count; i++) {
    			if(list.isSelected(i)) {
    				selectedCount++;  
    				selectedIndex = i;
    			}
			}
        	if(selectedCount > 1) {
        		alertBox.setType(AlertType.WARNING);
        		alertBox.setMessage("можно редактировать только одну операцию");
        		DisplayInit.setCurrent(display, alertBox);
        	}
        	else if(selectedCount == 0) {
        		alertBox.setType(AlertType.WARNING);
        		alertBox.setMessage("ничего не выбрано");
        		DisplayInit.setCurrent(display, alertBox);
        	}
        	else if(selectedCount == 1) {
        		if(list == unsentList) {
        			controller.editUnsentAt(selectedIndex);
        			// After the controller takes the chosen operation, the form switches to tab 0,
        			// where the single-operation fields are.
        			entryForm.selectTab(0);
        		}
        		else if(list == historyList) {
        			controller.editHistoryAt(selectedIndex);
        			entryForm.selectTab(0);
        		}
        		else if(list == favoritesList) {
        			controller.editFavoriteAt(selectedIndex);
        			entryForm.selectTab(0);
        		}
        	}
		}
		else if (cmnd == deleteCommand) {
			
			// Collects selected positions in ascending order; entries 0 and 2 selected give [0,
			// 2]. With nothing selected, a zero-length array is built and still passed to the
			// controller.
			ChoiceList list = (ChoiceList)fieldItem;
			int count = list.size();
        	Vector selected = new Vector();
        	for (int i = 0; i < count; i++) {
    			if(list.isSelected(i)) selected.addElement(new Integer(i));
			}
        	int size = selected.size();
        	int[] indexes = new int[size];
        	for (int i = 0; i < size; i++) {
				indexes[i] = ((Integer)selected.elementAt(i)).intValue();
			}
        	// Only unsentList and favoritesList handle deletion. The same command used on any other
        	// list builds the index array and then ignores it.
        	if(list == unsentList) {
        		controller.deleteUnsent(indexes);
        	}
        	else if(list == favoritesList) {
        		controller.deleteFavorites(indexes);
        	}
		}
		else if (cmnd == sendCommand && fieldItem == unsentList) {
			// Collects the selected positions the same way, but with nothing selected it shows a
			// warning instead of calling sendUnsent. Entries 1 and 4 selected give [1, 4].
			int count = unsentList.size();
        	Vector selected = new Vector();
        	for (int i = 0; i < count; i++) {
    			if(unsentList.isSelected(i)) selected.addElement(new Integer(i));
			}
        	int size = selected.size();
        	if(size > 0) {
	        	int[] indexes = new int[size];
	        	for (int i = 0; i < size; i++) {
					indexes[i] = ((Integer)selected.elementAt(i)).intValue();
				}
				controller.sendUnsent(indexes);        		
			}
        	else {
        		alertBox.setType(AlertType.WARNING);
        		alertBox.setMessage("ничего не выбрано");
        		DisplayInit.setCurrent(display, alertBox);
        	}
		}
    }
    
    /**
     * Each editable field maps to one controller setter. Choice fields pass the selected position,
     * date fields pass getDate(), and text fields pass their string. Amount fields pass a parsed
     * int; "250", for instance, becomes 250. Fields not listed, such as the currency info items
     * and the list tabs, are ignored.
     */
    public void onFieldChanged(FormField fieldItem) {
		if(fieldItem == amountField) {
			// Null, an empty string or a single space count as 0, and so does text that is not an
			// int, such as a lone minus sign or a number beyond the int range.
			if(amountField.getString() == null || amountField.getString().equals("") || amountField.getString().equals(" ")) 
				controller.setAmount(0); 
			else try {
				controller.setAmount(Integer.parseInt(amountField.getString()));
			} catch (NumberFormatException e) {
				controller.setAmount(0);
			}
		} else if(fieldItem == dateField) {
			controller.setDate(dateField.getDate());
		} else if(fieldItem == commentField) {
			controller.setComment(commentField.getString());
		} else if(fieldItem == typeChoice) {
			controller.setType(typeChoice.getSelectedIndex());			
		} else if(fieldItem == accountChoice) {
			controller.setAccount(accountChoice.getSelectedIndex());			
		} else if(fieldItem == currencyChoice) {
			controller.setCurrency(currencyChoice.getSelectedIndex());
		} else if(fieldItem == categoryChoice) {
			controller.setCategory(categoryChoice.getSelectedIndex());
		} else if(fieldItem == bankAccountChoice) {
			controller.setBankAccount(bankAccountChoice.getSelectedIndex());
		} else if(fieldItem == cashAccountChoice) {
			controller.setCashAccount(cashAccountChoice.getSelectedIndex());
		} else if(fieldItem == withdrawDateField) {
			controller.setWithdrawDate(withdrawDateField.getDate());
		} else if(fieldItem == receivedAmountField) {
			// This uses the same blank-to-zero rule as the amount field, and the same zero for
			// text that is not an int.
			if(receivedAmountField.getString() == null || receivedAmountField.getString().equals("") || receivedAmountField.getString().equals(" ")) 
				controller.setWithdrawAmount(0); 
			else try {
				controller.setWithdrawAmount(Integer.parseInt(receivedAmountField.getString()));
			} catch (NumberFormatException e) {
				controller.setWithdrawAmount(0);
			}
		} else if(fieldItem == withdrawCommentField) {
			controller.setWithdrawComment(withdrawCommentField.getString());
		} else if(fieldItem == exchangedCashChoice) {
			controller.setExchangeSourceAccount(exchangedCashChoice.getSelectedIndex());
		} else if(fieldItem == receivedCashChoice) {
			controller.setExchangeTargetAccount(receivedCashChoice.getSelectedIndex());
		} else if(fieldItem == exchangeDateField) {
			controller.setExchangeDate(exchangeDateField.getDate());
		} else if(fieldItem == exchangeCommentField) {
			controller.setExchangeComment(exchangeCommentField.getString());
		} else if(fieldItem == receivedSumField) {
			// Both exchange amounts follow the same zero rule. Clearing either field therefore
			// resets the controller's value to 0 rather than leaving the previous number in place.
			if(receivedSumField.getString() == null || receivedSumField.getString().equals("") || receivedSumField.getString().equals(" ")) 
				controller.setExchangeReceivedAmount(0); 
			else try {
				controller.setExchangeReceivedAmount(Integer.parseInt(receivedSumField.getString()));
			} catch (NumberFormatException e) {
				controller.setExchangeReceivedAmount(0);
			}
		} else if(fieldItem == givenAmountField) {
			if(givenAmountField.getString() == null || givenAmountField.getString().equals("") || givenAmountField.getString().equals(" ")) 
				controller.setExchangeGivenAmount(0); 
			else try {
				controller.setExchangeGivenAmount(Integer.parseInt(givenAmountField.getString()));
			} catch (NumberFormatException e) {
				controller.setExchangeGivenAmount(0);
			}
		}
	}
}
