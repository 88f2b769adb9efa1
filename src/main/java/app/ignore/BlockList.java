/*
 * Keeps the user's block list of nick, host and account entries, rebuilt from and written back to
 * one semicolon-separated string. Each entry constructor registers itself in entries and in one
 * lowercased lookup map, so the string constructor and callers only need to create entries.
 * isBlocked reads the account map and the active mask map. The removal methods take an entry out
 * of its map and out of entries and post a TargetEvent, while activatePendingMask moves a mask
 * from pendingMasks to activeMasks and posts a ChatTargetChangedEvent.
 */
package app.ignore;

import android.text.TextUtils;

import app.event.ChatTargetChangedEvent;
import app.event.TargetEvent;
import app.irc.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import org.wonderchat1.R;

public class BlockList {
  public static final String TAG = "b";

  /**
   * Maps each lowercased account to its entry; only AccountBlock puts into it.
   */
  public final HashMap<String, AccountBlock> accountBlocks = new HashMap<>();
  /**
   * Entries that toString writes out; BlockEntry does not override equals or hashCode, so
   * membership here is by object identity.
   */
  public final HashSet<BlockEntry> entries = new HashSet<>();
  /**
   * Declared before the two mask maps because field initializers run in order; placed below them
   * it would still be 0 when they are sized.
   */
  public int initialCapacity = 32;
  /**
   * Keys are "nick!*@*" for a NickBlock and "*!*@" plus the lowercased host for a HostBlock, the
   * two forms isBlocked looks up.
   */
  public final HashMap<String, MaskBlock> activeMasks = new HashMap<>(initialCapacity);
  /**
   * Masks waiting for activatePendingMask, keyed by lowercased mask; activatePendingMask reads it
   * under the activeMasks lock.
   */
  public final HashMap<String, MaskBlock> pendingMasks = new HashMap<>(initialCapacity);

  /**
   * Each ";" record must split on "," into exactly five fields (type ordinal, setBy, mask, target,
   * date text), as the entries' toString writes them; any other record is skipped. A string of
   * length zero or one gives an empty list.
   */
  public BlockList(String serialized) {

    final BlockType[] types = BlockType.values();
    BlockType type;


    if (serialized.length() <= 1) {
      return;
    }

    String[] blocks = serialized.split(";");
    if (blocks.length > 0) {

      for (String block : blocks) {

        int fieldsTotal = 5;
        String[] elements = block.split(",");
        if (elements.length != fieldsTotal) {
          continue;
        }

        try {
          // A non-number throws NumberFormatException and a negative index throws
          // ArrayIndexOutOfBoundsException at types[typeIndex]; the catch below skips the record
          // in both cases.
          int typeIndex = Integer.parseInt(elements[0]);
          if (typeIndex >= 3) {
            continue;
          }

          type = types[typeIndex];
          if (type == null) {
            continue;
          }

        } catch (Exception e) {
          continue;
        }

        // Entries register themselves in the lookup maps
        switch (type) {
          // For "0,bob,*,#chan,date" this makes a NickBlock for bob with target #chan; field 2 is
          // not read because NickBlock always uses "*" as its mask.
          case NICK:
            new NickBlock(elements[1], elements[3], elements[4]);
            continue;
          // Field 2 is the host and field 1 the nick, which HostBlock keeps in setBy.
          case HOST:
            new HostBlock(elements[2], elements[1], elements[3], elements[4]);
            continue;
          // Field 3 holds the account, matching the empty mask slot that AccountBlock.toString
          // leaves in field 2.
          case ACCOUNT:
            new AccountBlock(elements[3], elements[1], elements[4]);
            break;
        }

      }
    }
  }

  /**
   * Lowercases the mask first, so callers may pass any case; a mask that is not pending is ignored
   * and no event is posted.
   */
  public void activatePendingMask(String mask) {
    String lowerCaseMask = mask.toLowerCase();
    synchronized (this.activeMasks) {
    if (this.pendingMasks.containsKey(lowerCaseMask)) {
      MaskBlock maskBlock = this.pendingMasks.remove(lowerCaseMask);
      this.activeMasks.put(lowerCaseMask, maskBlock);
      org.greenrobot.eventbus.EventBus.getDefault().post(new ChatTargetChangedEvent(maskBlock));
    }
    }
  }

  /**
   * Looks up the lowercased account, the key AccountBlock registers under; returns null when there
   * is no entry.
   */
  public AccountBlock getAccountBlock(String account) {
    synchronized (this.accountBlocks) {
      return this.accountBlocks.get(account.toLowerCase());
    }
  }

  /**
   * Checks the account block first, then the "nick!*@*" mask, then "*!*@" plus the user's
   * hostmask. With no active masks only the account check applies.
   */
  public boolean isBlocked(User user) {
    if (user.hasAccount()) {
      synchronized (this.accountBlocks) {
        if (this.accountBlocks.containsKey(user.account.toLowerCase())) {
          return true;
        }
      }
    }

    if (this.activeMasks.isEmpty()) {
      return false;
    } else {
      synchronized (this.activeMasks) {
        // For nick Bob the key is "bob!*@*", the same form NickBlock puts into activeMasks.
        if (this.activeMasks.containsKey(user.lowerNick + "!*@*")) {
          return true;
        } else {

          String hostmask = user.hostmask;
          // A null or empty hostmask cannot match a host entry, so the result is false.
          return hostmask != null && !hostmask.isEmpty() && this.activeMasks.containsKey("*!*@" + hostmask.toLowerCase());
        }
      }
    }
  }

  /**
   * An unknown account is a no-op with no event; the entries lock is taken while the accountBlocks
   * lock is held.
   */
  public void removeAccount(String account) {
    synchronized (this.accountBlocks) {
      AccountBlock block = this.accountBlocks.remove(account.toLowerCase());
      if (block != null) {
        synchronized (this.entries) {
          this.entries.remove(block);
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new TargetEvent(block));
      }
    }
  }

  public boolean removeMask(String mask) {
    synchronized (this.activeMasks) {
    MaskBlock maskBlock = this.activeMasks.remove(mask.toLowerCase());
    if (maskBlock != null) {
      this.entries.remove(maskBlock);
      org.greenrobot.eventbus.EventBus.getDefault().post(new TargetEvent(maskBlock));
      return true;
    } else {
      return false;
    }
    }
  }

  @Override
  public String toString() {
    synchronized (this.entries) {
      // Each entry's toString gives one five-field record that the constructor reads back; HashSet
      // order is unspecified, so the record order can differ between calls.
      return TextUtils.join(";", this.entries.toArray());
    }
  }

  public enum BlockType {
    NICK,
    HOST,
    ACCOUNT;
  }

  /**
   * The fields mean different things per subclass: NickBlock keeps the nick in setBy and "*" in
   * mask, HostBlock keeps the host in mask, and AccountBlock keeps the account in target.
   */
  public abstract class BlockEntry {
    public String setBy = null;
    public String target = null;
    public String mask = null;

    public Date createdAt = null;
    public String dateText = null;

    /**
     * Text that does not parse as "dd/MM/yyyy HH:mm" leaves createdAt and dateText null.
     */
    public BlockEntry(String datetext) {
      // Parsing and then formatting normalizes the text, so a day or hour written with one digit
      // comes back zero-padded.
      try {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
        this.createdAt = dateFormat.parse(datetext);
        this.dateText = dateFormat.format(this.createdAt);
      } catch (ParseException ex) {
      }
    }

    public BlockEntry(Date date) {
      this.createdAt = date;
      // Any formatting exception is swallowed and leaves dateText null; toString then writes it as
      // "null", which fails to parse when read back and leaves the date null again.
      try {
        this.dateText = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(this.createdAt);
      } catch (Exception ex) {
      }
    }

    public abstract boolean matches(User user);

    /**
     * Compares a typed name, ignoring case, with the field that the subclass keys on.
     */
    public abstract boolean matchesName(String name);

    public abstract BlockType getType();

    public abstract int getLayoutId();

    @Override
    public abstract String toString();
  }

  public abstract class MaskBlock extends BlockEntry {
    public MaskBlock(String mask, String setBy, String target, String dateText) {
      super(dateText);
      this.mask = mask;
      this.setBy = setBy;
      this.target = target;
    }

    public MaskBlock(String mask, String setBy, String target, Date createdAt) {
      super(createdAt);
      this.mask = mask;
      this.setBy = setBy;
      this.target = target;
    }

    @Override
    public String toString() {
      // Writes the type ordinal, setBy, mask, target and dateText, for example
      // "1,bob,somehost,#chan,date" for a HostBlock.
      StringBuilder sb = (new StringBuilder()).append(this.getType().ordinal()).append(",").append(this.setBy).append(",").append(this.mask).append(",");
      // Both branches add one comma, so a null or empty target still leaves five fields.
      if (this.target != null && !this.target.isEmpty()) {
        sb.append(this.target).append(",");
      } else {
        sb.append(",");
      }

      sb.append(this.dateText);
      return sb.toString();
    }
  }

  public class NickBlock extends MaskBlock {
    public NickBlock(String nick, String target, Date createdAt)  {
      // The mask slot is fixed to "*" and the nick goes into setBy, which matches and matchesName
      // compare against.
      super("*", nick, target, createdAt);
      BlockList.this.entries.add(this);
      // The key comes from the nick, not from mask, so removeMask needs it in the "nick!*@*" form.
      BlockList.this.activeMasks.put(nick.toLowerCase() + "!*@*", this);
    }

    public NickBlock(String nick, String target, String dateText) {
      super("*", nick, target, dateText);
      BlockList.this.entries.add(this);
      BlockList.this.activeMasks.put(nick.toLowerCase() + "!*@*", this);
    }

    @Override
    public BlockType getType() {
      return BlockType.NICK;
    }

    @Override
    public boolean matches(User user) {
      // The comparison ignores case, so setBy's case does not matter.
      return user.lowerNick.equalsIgnoreCase(this.setBy);
    }

    @Override
    public boolean matchesName(String name) {
      return name.equalsIgnoreCase(this.setBy);
    }

    @Override
    public int getLayoutId() {
      return R.layout.dlg_blocked_users_mask_item_nick;
    }
  }

  public class HostBlock extends MaskBlock {

    public HostBlock(String host, String nick, String target, Date createdAt) {
      super(host, nick, target, createdAt);
      BlockList.this.entries.add(this);
      // isBlocked builds the same key from the user's hostmask.
      BlockList.this.activeMasks.put("*!*@" + host.toLowerCase(), this);
    }

    public HostBlock(String host, String nick, String target, String dateText) {
      super(host, nick, target, dateText);
      BlockList.this.entries.add(this);
      BlockList.this.activeMasks.put("*!*@" + host.toLowerCase(), this);
    }

    @Override
    public BlockType getType() {
      return BlockType.HOST;
    }

    @Override
    public boolean matches(User user) {
      // A user with no hostmask never matches.
      return user.hostmask != null && user.hostmask.equalsIgnoreCase(this.mask);
    }

    @Override
    public boolean matchesName(String name) {
      return name.equalsIgnoreCase(this.mask);
    }

    @Override
    public int getLayoutId() {
      return R.layout.dlg_blocked_users_mask_item_host;
    }
  }

  public class AccountBlock extends BlockEntry {

    public AccountBlock(String account, String nick, Date createdAt) {
      super(createdAt);
      this.target = account;
      this.setBy = nick;
      // Registers under the lowercased account, the key that getAccountBlock and removeAccount
      // use.
      BlockList.this.accountBlocks.put(account.toLowerCase(), this);
      BlockList.this.entries.add(this);
    }

    public AccountBlock(String account, String nick, String dateText) {
      super(dateText);
      this.target = account;
      this.setBy = nick;

      BlockList.this.accountBlocks.put(account.toLowerCase(), this);
      BlockList.this.entries.add(this);
    }

    @Override
    public BlockType getType() {
      return BlockType.ACCOUNT;
    }

    @Override
    public boolean matches(User user) {
      // A user without an account never matches.
      return user.hasAccount() && user.account.equalsIgnoreCase(this.target);
    }

    @Override
    public boolean matchesName(String name) {
      return name.equalsIgnoreCase(this.target);
    }

    @Override
    public int getLayoutId() {
      return R.layout.dlg_blocked_users_account_item;
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder();
      // Writes "2,setBy,,account,date".
      sb.append("2,");
      sb.append(this.setBy);
      sb.append(",");
      sb.append(",");
      sb.append(this.target);
      sb.append(",");
      sb.append(this.dateText);
      return sb.toString();
    }
  }
}
