package com.vc.interfaces;

import com.vc.data.enums.tUserPresStatus;

/**
 * Each event group is its own nested interface, so an implementer can take only the groups it
 * needs.
 */
public interface TrueConfListener {

    interface LoginEventsCallback {
        void onLogin(boolean success, String error_message);

        void onLogout();
    }

    interface ConferenceEventsCallback {
        /**
         * Конференция запущена.
         */
        void onConferenceStart();

        /**
         * Конференция завершена.
         */
        void onConferenceEnd();

        /**
         * Получение запроса на конференцию.
         *
         * @param from_peer_id   кто приглашает
         * @param from_alias     отображаемое имя приглашающего
         */
        void onInvite(String from_peer_id, String from_alias);

        /**
         * Accept, reject and reject-timeout carry the same peer id and display name as onInvite.
         */
        void onAccept(String from_peer_id, String from_alias);

        void onReject(String from_peer_id, String from_alias);

        void onRejectTimeout(String from_peer_id, String from_alias);

        void onRecordRequest(String from_peer_id, String from_alias);
    }

    interface UserStatusEventsCallback {
        void onUserStatusUpdate(String peer_id, tUserPresStatus status);
    }

    interface ChatEventsCallback {
        /**
         * Получение сообщения чата.
         *
         * @param from_peer_id   кто написал сообщение
         * @param from_alias     отображаемое имя отправителя
         * @param chat_message   само сообщение
         * @param conference_id  получатель сообщения
         */
        void onChatMessageReceived(String from_peer_id, String from_alias, String chat_message, String conference_id);
    }

    /**
     * onServerStateChanged carries no data. Connection state with host and port arrives only
     * through onServerStatus.
     */
    interface ServerStatusEventsCallback {
        /**
         * Изменилось состояние сервера.
         */
        void onServerStateChanged();

        /**
         * Статус сервера.
         *
         * @param connected true подключение установлено, иначе отключение
         * @param host      адрес сервера
         * @param port      порт сервера
         */
        void onServerStatus(boolean connected, String host, int port);
    }
}
