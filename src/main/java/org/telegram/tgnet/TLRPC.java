/*
 * Plain data classes with public fields, written and read as JSON by fastjson. Because all extend
 * TLObject, any of them can go through ConnectionsManager.sendRequest. The reply's type tag picks
 * which class comes back. Lists start out empty, so a request can be filled with add, and a reply
 * that omits a list key still yields an empty list. Subclasses without fields, such as
 * TL_inputUser and TL_inputUserSelf, are told apart only by that tag.
 */
package org.telegram.tgnet;

import java.util.ArrayList;

/**
 * The requests and replies of the chat server. A request's comment names its reply; any request
 * may also be answered with TL_error.
 */
public class TLRPC {

    public static class User extends TLObject {
        /**
         * UserConfig.setCurrentUser copies this into clientUserId.
         */
        public int id;
        /**
         * Either name may be null. UserObject.getUserName joins them and falls back to username.
         */
        public String first_name;
        public String last_name;
        public String username;
        /** With its dial code and without "+", e.g. "8613800000000". */
        public String phone;
        public UserProfilePhoto photo;
        /** Whether the requesting user has this user as a contact; set by the server per reply. */
        public boolean contact;
    }

    public static class UserProfilePhoto extends TLObject {
        public FileLocation photo_small;
        public FileLocation photo_big;
    }

    public static class FileLocation extends TLObject {
        public long volume_id;
        public int local_id;
    }

    public static class Chat extends TLObject {
        public int id;
        public String title;
    }

    public static class UserFull extends TLObject {
        public User user;
    }

    public static class Vector extends TLObject {
        /**
         * Elements are typed as Object, so a caller must check each one's type before casting.
         */
        public ArrayList<Object> objects = new ArrayList<>();
    }

    public static class TL_error extends TLObject {
        /**
         * Either the server's code or one made by ConnectionsManager: 401 with
         * AUTH_KEY_UNREGISTERED when no user is set, and -1 for network or parse failures.
         */
        public int code;
        public String text;
    }

    /**
     * A success marker with no fields. Every failure arrives as TL_error instead, so an instanceof
     * check on the response is enough.
     */
    public static class TL_boolTrue extends TLObject {
    }

    public static class InputUser extends TLObject {
        public int user_id;
        public long access_hash;
    }

    /**
     * Adds no fields. Only its class tag sets it apart from TL_inputUserSelf.
     */
    public static class TL_inputUser extends InputUser {
    }

    public static class TL_inputUserSelf extends InputUser {
    }

    /** Reply: Vector of the known users. */
    public static class TL_users_getUsers extends TLObject {
        /**
         * Named id, but it holds one InputUser for each user asked for.
         */
        public ArrayList<InputUser> id = new ArrayList<>();
    }

    /** Reply: UserFull. */
    public static class TL_users_getFullUser extends TLObject {
        public InputUser id;
    }

    /** Reply: TL_boolTrue. */
    public static class TL_auth_logOut extends TLObject {
    }

    public static class TL_auth_authorization extends TLObject {
        public User user;
    }

    /** By hilamgId, else by phone; passwd is the password's MD5. Reply: Tl_hilamg_signInResp. */
    public static class TL_hilamg_signIn extends TLObject {
        /**
         * fastjson leaves null fields out by default, so a sign-in by phone can simply leave
         * hilamgId unset.
         */
        public String hilamgId;
        public String phone;
        public String passwd;
        public String ip;
    }

    /** code as ErrorHandler knows it; authorization is set when code is 0. */
    public static class Tl_hilamg_signInResp extends TLObject {
        public int code;
        public TL_auth_authorization authorization;
    }

    /** email carries the invite code. Reply: Tl_hilamg_Resp. */
    public static class TL_hilamg_register extends TLObject {
        public String hilamgId;
        public String passwd;
        public String nickname;
        public String email;
        public String ip;
    }

    /** type 1 binds the phone, 3 resets the password. Reply: Tl_hilamg_Resp. */
    public static class TL_hilamg_sendCode extends TLObject {
        public int type;
        public String phone;
    }

    /** Reply: Tl_hilamg_Resp. */
    public static class TL_hilamg_bindPhone extends TLObject {
        public String phone;
        public String phoneCode;
    }

    /** password is the new password's MD5. Reply: Tl_hilamg_Resp. */
    public static class Tl_hilamg_modifyPasswordByPhone extends TLObject {
        public String phone;
        public String phoneCode;
        public String password;
    }

    public static class Tl_hilamg_Resp extends TLObject {
        public int code;
    }

    /** Reply: TL_hilamg_requestContacts. */
    public static class Tl_hilamg_getRequestContacts extends TLObject {
        /**
         * The user whose pending contact requests are listed.
         */
        public int userId;
    }

    public static class TL_hilamg_requestContacts extends TLObject {
        public ArrayList<TL_hilamg_Contact> requestContacts = new ArrayList<>();
    }

    /** A contact request seen by one side: status 0 accepted, 1 sent and waiting, 2 received. */
    public static class TL_hilamg_Contact extends TLObject {
        public User user;
        public String content;
        public int status;
    }

    /** Accepts userId's request. Reply: Updates with Tl_updateContacts. */
    public static class Tl_hilamg_confirmContacts extends TLObject {
        public int userId;
        public String nickname;
    }

    public static class Updates extends TLObject {
        /**
         * Declared as the base Update. After a confirm it holds a Tl_updateContacts, so check with
         * instanceof before casting.
         */
        public Update update;
    }

    public static class Update extends TLObject {
    }

    public static class Tl_updateContacts extends Update {
        /**
         * Entries use the status values described on TL_hilamg_Contact.
         */
        public ArrayList<TL_hilamg_Contact> requestContacts = new ArrayList<>();
    }

    /** Parallel lists, one entry per request. Reply: TL_boolTrue. */
    public static class TL_hilamg_importContacts extends TLObject {
        /**
         * For example, the second request is made of contacts.get(1), id.get(1), nickname.get(1)
         * and content.get(1). Adding to one list without the others shifts every later request.
         */
        public ArrayList<TL_inputPhoneContact> contacts = new ArrayList<>();
        public ArrayList<Integer> id = new ArrayList<>();
        public ArrayList<String> nickname = new ArrayList<>();
        public ArrayList<String> content = new ArrayList<>();
    }

    public static class TL_inputPhoneContact extends TLObject {
        public String phone;
        public String first_name;
        public String last_name;
    }

    /** A named method with a JSON body. Reply: TL_dataJSON. */
    public static class TL_hilamg_api extends TLObject {
        public String method;
        /**
         * A string and not an object, so its JSON travels escaped inside the outer JSON.
         */
        public String body;
    }

    public static class TL_dataJSON extends TLObject {
        /**
         * JSON text that ConnectionsManager doesn't parse. The caller must parse it again, as with
         * the payment offers array.
         */
        public String data;
    }

    public static class InputPaymentType extends TLObject {
    }

    public static class TL_hilamg_inputPaymentTypeInviteKey extends InputPaymentType {
        public int amount;
    }

    /** Reply: TL_dataJSON holding a JSON array of payment offers. */
    public static class TL_hilamg_payments_getPaymentForm extends TLObject {
        /**
         * Declared as the base class. The concrete subclass is written with its class name,
         * because requests are serialized with WriteClassName.
         */
        public InputPaymentType type;
    }

    public static class TL_inputPaymentCredentials extends TLObject {
        public TL_dataJSON data;
    }

    /** {"out_trade_no","trade_no"} in json.data or credentials.data. Reply: TL_boolTrue. */
    public static class TL_hilamg_payments_sendPaymentForm extends TLObject {
        public TL_inputPaymentCredentials credentials;
        public TL_dataJSON json;
    }

    /** A private message has to_user_id set, a group message to_chat_id; date in unix seconds. */
    public static class Message extends TLObject {
        public int id;
        public int from_id;
        public int to_user_id;
        public int to_chat_id;
        public int date;
        public String message;
    }

    /** Either user_id or chat_id is set; last_message is null for a chat without messages. */
    public static class TL_dialog extends TLObject {
        public int user_id;
        public int chat_id;
        public int unread_count;
        /**
         * Check for null before reading the message text.
         */
        public Message last_message;
    }

    /** Reply: TL_messages_dialogs, newest first. */
    public static class TL_messages_getDialogs extends TLObject {
    }

    public static class TL_messages_dialogs extends TLObject {
        public ArrayList<TL_dialog> dialogs = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
    }

    /** Reply: TL_messages_messages, oldest first. */
    public static class TL_messages_getHistory extends TLObject {
        public int user_id;
        public int chat_id;
    }

    public static class TL_messages_messages extends TLObject {
        public ArrayList<Message> messages = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    /** Reply: the stored Message. */
    public static class TL_messages_sendMessage extends TLObject {
        public int user_id;
        public int chat_id;
        public String message;
    }

    /** Reply: TL_boolTrue. */
    public static class TL_messages_readHistory extends TLObject {
        public int user_id;
        public int chat_id;
    }

    /** Reply: TL_contacts_contacts. */
    public static class TL_contacts_getContacts extends TLObject {
    }

    public static class TL_contacts_contacts extends TLObject {
        public ArrayList<User> users = new ArrayList<>();
    }

    /** Reply: TL_config. */
    public static class TL_help_getConfig extends TLObject {
    }

    public static class TL_config extends TLObject {
        public String me_url_prefix;
    }

    /** Reply: TL_boolTrue. */
    public static class TL_account_registerDevice extends TLObject {
        public int token_type;
        public String token;
    }

    /** Reply: TL_boolTrue. */
    public static class TL_account_unregisterDevice extends TLObject {
        public int token_type;
        public String token;
    }

    /** Reply: TL_messages_chatFull with the chat's members. */
    public static class TL_messages_getFullChat extends TLObject {
        public int chat_id;
    }

    public static class TL_messages_chatFull extends TLObject {
        public Chat chat;
        public ArrayList<User> users = new ArrayList<>();
    }
}
