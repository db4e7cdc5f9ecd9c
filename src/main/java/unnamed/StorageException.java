/*
 * Carries a screen code and a message code for a storage or connection failure. show switches the
 * client's display to the screen chosen by screenId (0 connect screen, 1 entry form, 2 main menu;
 * other values leave the screen alone), then fills the shared alert box from messageId and shows
 * it after a half-second pause.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

/**
 * Extending Throwable rather than Exception keeps this checked, and a catch of Exception will not
 * catch it.
 */
public class StorageException extends Throwable {
    private final int screenId;
    private final int messageId;

    public StorageException(int messageId, int screenId) {
        this.messageId = messageId;
        this.screenId = screenId;
    }

    public void show(final WalletController controller) {
        Display d = Display.getDisplay(controller.client);
        switch (screenId) {
            case 0:
                DisplayInit.setCurrent(d, controller.client.connectScreen);
                break;
            case 1:
                DisplayInit.setCurrent(d, controller.client.entryForm);
                break;
            case 2:
                DisplayInit.setCurrent(d, controller.client.mainMenu);
                break;
        }

        // The type is reset to ERROR on every call; codes 1 and 5 switch it to INFO. Codes outside
        // 1 to 9 keep whatever message the alert already held.
        controller.client.alertBox.setType(AlertType.ERROR);
        switch (messageId) {
            case 1:
                controller.client.alertBox.setType(AlertType.INFO);
                controller.client.alertBox.setMessage("структура тетради не изменилась");
                break;
            case 2:
                controller.client.alertBox.setMessage("ошибка сервера, повторите операцию позже");
                break;
            case 3:
                controller.client.alertBox.setMessage("логин и пароль не правильные");
                break;
            case 4:
                controller.client.alertBox.setMessage("не могу соединиться с сервером, повторите операцию позже");
                break;
            case 5:
                controller.client.alertBox.setType(AlertType.INFO);
                controller.client.alertBox.setMessage("Тетрадь имеет измения в структуре. Зафиксируйте изменеия и можно смотреть балансы");
                break;
            case 6:
                controller.client.alertBox.setMessage("не достаточно памяти");
                break;
            case 7:
                controller.client.alertBox.setMessage("ошибка приложения");
                break;
            case 8:
                controller.client.alertBox.setMessage("ошибка приложения");
                break;
            case 9:
                controller.client.alertBox.setMessage("ошибка приложения");
                break;
        }

        // The sleep blocks the calling thread for 500 ms; an interrupt only prints the trace and
        // the alert is still shown.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        DisplayInit.setCurrent(d, controller.client.alertBox);

    }

}
