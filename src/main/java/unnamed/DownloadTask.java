/*
 * Runs one background job for a TvCanvas, chosen by getNextAction: 0 parses the current channel's
 * loaded schedule, 1 lists the programs from now on for each visible channel, 2 searches
 * schedules, 3 gathers favorite programs by day, and 4 downloads channel schedules or news over
 * HTTP. Every job reads and writes the owner's public fields and static helpers directly. Another
 * channel's data comes in through loadProgramAction and getLoadedData and lands in the other-day
 * arrays, while the current channel's data stays in the day arrays. Input may be blocked at the
 * start for profile 1 and is unblocked once the switch finishes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class DownloadTask
    extends Thread {
  /**
   * Canvas whose state every job reads and updates; the task keeps no state of its own besides
   * this reference.
   */
  private final TvCanvas owner;

  DownloadTask(TvCanvas owner) {
    this.owner = owner;
  }

  public final void run() {
    owner.repaintPending = true;
    if (owner.profile == 1) {
      TvCanvas.setInputBlocked(owner, true);
    }

    TvCanvas.setCanSave(owner, true);
    // With no visible channels this is 0, so the channel loops in jobs 1 and 2 do not run.
    int workLen = owner.visibleChannels == null ? 0 : owner.visibleChannels.length;
    // schedule a search runs on: 1 = freshly loaded, 2 = current channel
    int searchSource = 0;

    switch (TvCanvas.getNextAction(owner)) {

      case 0: {
        TvCanvas.setStatusText(owner, "Обработка.");

        // Filter modes 2 and 3 keep the selected day; any other mode goes back to day index 0.
        if (owner.filterMode < 2 || owner.filterMode > 3) {
          TvCanvas.resetDayIndex(owner, 0);
        }
        TvCanvas.resetDayCount(owner, -1);
        // loadIndex marks the channel whose data is being handled, as the loops below also do for
        // each channel.
        owner.loadIndex = owner.currentChannel;
        byte[] bytes = TvCanvas.getLoadedData(owner);
        TvCanvas.parseSchedule(owner, bytes, false);
        TvCanvas.clearLoadedData(owner, null);
        break;
      }

      case 1: {
        int adv = Integer.parseInt(owner.settings[6]);
        TvCanvas.resetDayIndex(owner, 0);
        TvCanvas.setRecordCollector(owner, new ObjectList());
        int nowLimit = TvCanvas.getNowMinutes(owner);
        // The loop also stops early once isRunning turns false.
        for (int i = 0; TvCanvas.isRunning(owner) && i < workLen; i++) {
          int channelCode = 0;
          int cidx = owner.visibleChannels[i];
          owner.loadIndex = cidx;

          // channelCode 1 means another channel with a stored schedule (state 2), parsed into
          // otherDayPrograms. Code 2 means the current channel in state 2, read from dayPrograms.
          // Other channels in state 1 are skipped, and any remaining case leaves 0, so nothing is
          // added.
          if (owner.currentChannel != cidx && owner.channelStates[cidx] == 2) {
            TvCanvas.loadProgramAction(owner, owner.channelIds[cidx]);

            byte[] dataBytes = TvCanvas.getLoadedData(owner);
            // A channel whose data could not be loaded is skipped.
            if (dataBytes == null) {
              continue;
            }
            TvCanvas.setStatusText(owner, "Обработка.");

            TvCanvas.parseSchedule(owner, dataBytes, true);
            TvCanvas.clearLoadedData(owner, null);
            channelCode = 1;
          }
          else {
            if (owner.currentChannel != cidx && owner.channelStates[cidx] == 1) {
              continue;
            }
            if (owner.currentChannel == cidx && owner.channelStates[cidx] == 2) {
              channelCode = 2;
            }
          }
          if (channelCode > 0) {
            TvCanvas.setStatusText(owner, "Обработка..");

            // The start index is looked up from the current minutes. The channel then adds a
            // "|name" header, the start program and up to adv following ones. For example, with
            // adv 2 and start 4 it adds programs 4, 5 and 6, fewer if the day ends sooner. With
            // adv 0 it adds only the start program.
            int startIndex = TvCanvas.findProgramIndex(owner, nowLimit, channelCode);
            TvCanvas.getRecordCollector(owner).add(TvCanvas.encoder.encode("|" + TvCanvas.channelNames[cidx]));
            byte[] start = channelCode == 1 ? (owner.otherDayPrograms[0][startIndex]) : (owner.dayPrograms[0][
                startIndex]);
            TvCanvas.getRecordCollector(owner).add(start);

            int count = 1;
            while (adv > 0 &&
                   TvCanvas.dayProgramCount(owner, channelCode) > startIndex + count &&
                   adv + 1 != count) {
              byte[] bts = channelCode == 1 ? (owner.otherDayPrograms[0][startIndex + count]) : (owner.dayPrograms[0][
                  startIndex + count]);
              TvCanvas.getRecordCollector(owner).add(bts);
              count++;
            }
            // The collector is never cleared in this job, so after each channel the whole list so
            // far is copied into a new program array. Screen 128 is then repainted and grows
            // channel by channel.
            TvCanvas.setProgramBytes(owner, new byte[TvCanvas.getRecordCollector(owner).size()][]);

            TvCanvas.setStatusText(owner, "Обработка...");

            TvCanvas.getRecordCollector(owner).copyTo(TvCanvas.getProgramBytes(owner));
            TvCanvas.setCanSave(owner, false);
            TvCanvas.saveScrollPosAction(owner);
            TvCanvas.clearScreen(owner, null);
            TvCanvas.setScreenMode(owner, 128);
            owner.repaintScreen();
          }
        }
        break;
      }

      case 2: {
        TvCanvas.resetDayIndex(owner, 0);
        int searchDays = 0;
        TvCanvas.clearSearchReady(owner, false);
        TvCanvas.setRecordCollector(owner, new ObjectList());

        // Mode 0 searches only the current channel (source 2), over one day or every day stamp.
        // Mode 1 walks the visible channels. Any other mode searches nothing and ends on the
        // not-found screen.
        switch (TvCanvas.getSearchMode(owner)) {
          case 0: {
            int l = TvCanvas.isSearchTodayOnly(owner) ? 1 :
                    owner.dayStamps.length;
            TvCanvas.runSearch(owner, l, 2,
                                  owner.currentChannel);
            break;
          }
          case 1: {
            for (int i = 0; TvCanvas.isRunning(owner) && i < workLen;
                 i++) {
              int channel = owner.visibleChannels[i];
              owner.loadIndex = channel;

              if (owner.currentChannel != channel && owner.channelStates[channel] == 2) {
                TvCanvas.loadProgramAction(owner, owner.channelIds[channel]);
                byte[] dataBytes = TvCanvas.getLoadedData(owner);
                if (dataBytes == null) {
                  continue;
                }

                TvCanvas.parseSchedule(owner, dataBytes,
                                          TvCanvas.isSearchTodayOnly(owner));
                TvCanvas.clearLoadedData(owner, null);
                // searchDays and searchSource are set only for channels that get searched and keep
                // their values into later iterations.
                searchDays = TvCanvas.isSearchTodayOnly(owner) ? 1 :
                    owner.dayStamps.length;
                searchSource = 1;
              }
              else {
                // another channel with no schedule stored (wanted or damaged) has nothing to search
                if (owner.currentChannel != channel && owner.channelStates[channel] != 2) {
                  continue;
                }
                if (owner.currentChannel == channel) {
                  searchSource = 2;
                  searchDays = TvCanvas.isSearchTodayOnly(owner) ? 1 :
                      owner.dayStamps.length;
                }
              }
              TvCanvas.runSearch(owner, searchDays, searchSource,
                                    channel);
            }
            break;
          }
          default:
            break;
        }
        // If no search produced a result, the not-found flag is set and screen mode 8 is shown.
        if (!TvCanvas.isSearchReady(owner)) {
          TvCanvas.setCanSave(owner, false);
          TvCanvas.clearScreen(owner, null);
          TvCanvas.setScreenMode(owner, 8);
          TvCanvas.setNotFound(owner, true);
          owner.repaintScreen();
        }
        break;
      }
      case 3: {
        TvCanvas.resetDayIndex(owner, 0);
        TvCanvas.setRecordCollector(owner, new ObjectList());
        TvCanvas.resetDayCount(owner, -1);
        // clear cached days
        owner.favoriteDayPrograms = null;
        owner.favoriteDayStamps = null;
        // collect favorites
        int[] favoriteDays = TvCanvas.getFavoriteDays(owner, 0);

        final int channels = TvCanvas.getFavoriteChannels(owner).length;
        for (int i = 0; TvCanvas.isRunning(owner) && i < channels;
             i++) {
          int channelCode = 0;
          int channel = TvCanvas.getFavoriteChannels(owner)[i];
          owner.loadIndex = channel;

          // Same channel codes as job 1, except that another channel's schedule is parsed here
          // with the false flag.
          if (owner.currentChannel != channel && owner.channelStates[channel] == 2) {
            TvCanvas.setCanSave(owner, false);
            // load program days by channel id
            TvCanvas.loadProgramAction(owner, owner.channelIds[channel]);

            byte[] dataBytes = TvCanvas.getLoadedData(owner);
            if (dataBytes == null) {
              continue;
            }

            TvCanvas.parseSchedule(owner, dataBytes, false);
            TvCanvas.clearLoadedData(owner, null);
            channelCode = 1;
          }
          else {
            if (owner.currentChannel != channel && owner.channelStates[channel] == 1) {
              continue;
            }
            if (owner.currentChannel == channel) {
              channelCode = 2;
            }
          }

          if (channelCode > 0) {
            int[] days = channelCode == 1 ?
                         owner.otherDayStamps : owner.dayStamps;
            byte[][][] dayList = channelCode == 1 ?
                owner.otherDayPrograms : owner.dayPrograms;
            // intersectIds keeps this channel's days that are also favorite days; indexOfId maps
            // each one back to its position in the channel's day arrays.
            int[] dayMarks =
                TvCanvas.intersectIds(owner, days, favoriteDays);
            boolean isFirst = true;
            int cached = dayMarks.length;
            if (owner.favoriteDayPrograms == null) {
              owner.favoriteDayPrograms = new byte[favoriteDays.length][][];
              owner.favoriteDayStamps = new int[favoriteDays.length];
            }
            for (int dayCounter = 0; dayCounter < cached; dayCounter++) {
              // Reset for each day, so this channel gets one header in each day block where it has
              // a favorite.
              isFirst = true;
              // the day's slot: where a channel before put it, else the first free one (every
              // channel's days start today, so a day new here comes after theirs)
              int slot = 0;
              while (owner.favoriteDayPrograms[slot] != null && owner.favoriteDayStamps[slot] != dayMarks[dayCounter]) {
                slot++;
              }
              if (owner.favoriteDayPrograms != null &&
                  owner.favoriteDayPrograms[slot] != null) {
                // continue the entries collected so far for this day
                TvCanvas.getRecordCollector(owner).wrap(owner.favoriteDayPrograms[slot]);
              }
              owner.favoriteDayStamps[slot] = dayMarks[dayCounter];
              int dayMark = dayMarks[dayCounter];
              int index = TvCanvas.indexOfId(owner, dayMark, days);
              byte[][] programs = dayList[index];
              int programCount = programs.length;
              for (int idx = 0; idx < programCount; idx++) {
                byte[] bts = programs[idx];
                // start time "HH:MM" in minutes; before 06:00 counts as the next day
                int mark = ((bts[0] - '0') * 10 + (bts[1] - '0')) * 60 +
                           ((bts[3] - '0') * 10 + bts[4] - '0');
                if (mark < 360) {
                  mark += 24 * 60;
                }
                int favsLen = owner.favorites.length;
                // A favorite matches on day stamp, channel and start minute. A program is added
                // once for every matching entry, and the first match writes a "|" header with the
                // channel number padded to three digits, so channel 7 gives "|007" followed by its
                // name.
                for (int j = 0; j < favsLen; j++) {
                  int[] fav = owner.favorites[j];
                  if (fav[0] == dayMarks[dayCounter] &&
                      fav[1] == channel &&
                      fav[2] == mark) {
                    if (isFirst) {
                      isFirst = false;
                      // channel header with zero-padded number
                      String num = String.valueOf(channel);
                      while (num.length() < 3) {
                        num = "0" + num;
                      }
                      byte[] bytes = TvCanvas.encoder.encode("|" + num +
                                                                    TvCanvas.channelNames[channel]);
                      TvCanvas.getRecordCollector(owner).add(bytes);
                    }
                    TvCanvas.getRecordCollector(owner).add(bts);
                  }
                }
              }

              // The day's entries are copied into its slot, and the collector is emptied so the
              // next day starts without them.
              int size = TvCanvas.getRecordCollector(owner).size();
              owner.favoriteDayPrograms[slot] = new byte[size][];
              TvCanvas.getRecordCollector(owner).copyTo(owner.favoriteDayPrograms[slot]);
              TvCanvas.getRecordCollector(owner).clear();
            }
            // The day count is reset and nextDay is called once for each filled slot. Screen 2048
            // is shown only if the count then exceeds -1. This runs after each channel, so the
            // favorites screen updates as channels are added.
            TvCanvas.resetDayCount(owner, -1);
            if (owner.favoriteDayPrograms != null) {
              int d = owner.favoriteDayPrograms.length;
              for (int ld = 0; ld < d; ld++) {
                if (owner.favoriteDayPrograms[ld] != null) {
                  TvCanvas.nextDay(owner);
                }
              }
              if (TvCanvas.getDayCount(owner) > -1) {
                TvCanvas.setCanSave(owner, false);
                TvCanvas.saveScrollPosAction(owner);
                TvCanvas.clearScreen(owner, null);
                TvCanvas.setScreenMode(owner, 2048);
                TvCanvas.setFavoritesLoaded(owner, true);
                owner.repaintScreen();
              }
            }
          }
        }
        // If no favorite day was filled at all, the previous screen mode comes back and the
        // favorites are marked outdated.
        if (TvCanvas.getDayCount(owner) < 0) {
          TvCanvas.setCanSave(owner, false);
          TvCanvas.clearScreen(owner, null);
          TvCanvas.setScreenMode(owner, TvCanvas.getPreviousState(owner));
          TvCanvas.setFavoriteOutdated(owner, true);
          owner.repaintScreen();
        }
        break;
      }
      case 4: {
        owner.setProgressText("подготовка", 2);
        // Slot 0 downloads every visible channel in turn; any other slot makes a single news
        // request.
        int len = owner.selectedSlot == 0 ? owner.visibleChannels.length : 1;
        try {
          for (int i = 0; TvCanvas.isRunning(owner) && i < len;
               i++) {
            String channelId = "";
            String addr;
            if (owner.selectedSlot == 0) {
              // currentChannel is moved to each channel in turn, so the save and state updates
              // below apply to it.
              owner.currentChannel = owner.visibleChannels[i];
              channelId = String.valueOf(owner.channelIds[owner.currentChannel]);
              String date = owner.channelDates[owner.currentChannel];
              addr = "http://tv.example/mob4/0.5/" + date +
                     "/" + channelId + ".htm";
            }
            else {
              // news link
              addr = "http://tv.example/mob/news.htm";
            }
            HttpConnection conn =
                (HttpConnection) Connector.open(addr);
            String progress = i == 0 ? "соединение" :
                              ("закачано " + i + " из " + len);

            owner.setProgressText(progress, 3);
            InputStream is = conn.openInputStream();
            // TV_Length gives the body size. A missing header leaves capacity 0 and sets
            // noUpdates. A present value of zero or below marks the channel state 3 and resets its
            // date.
            String rawLength = conn.getHeaderField("TV_Length");
            int capacity = rawLength == null ? 0 :
                           Integer.parseInt(rawLength);

            if (capacity > 0) {
              String date = "0000-00-00";
              if (owner.selectedSlot == 0) {
                date = conn.getHeaderField("TV_LastDate");
                String newsId = conn.getHeaderField(
                    "TV_LastNewsID");
                // A missing TV_LastNewsID makes parseInt throw NumberFormatException; the catch
                // below reports it and the remaining channels are not fetched. A newer id raises
                // newsAlert.
                int lastNewsId = Integer.parseInt(newsId);
                if (lastNewsId > owner.lastNewsId) {
                  owner.newsAlert = true;
                  owner.lastNewsId = lastNewsId;
                }
              }
              ByteArrayOutputStream received = new ByteArrayOutputStream();
              progress = i == 0 ? "установлено" :
                         ("закачано " + i + " из " + len);

              owner.setProgressText(progress, 4);
              // The progress value comes from the size: 6000 bytes give 100, and anything under 31
              // bytes gives 30.
              TvCanvas.setProgressValue(owner, capacity < 31 ? 30 :
                                            (capacity / 60));

              progress = "закачано " + i + " из " + len;
              owner.setProgressText(progress, 5);
              int progressAdvance = 5;
              int now = 0;
              int x = 0;
              // Reads one byte at a time until capacity bytes arrive or the stream ends, so a
              // shorter body is saved as received.
              while (x < capacity) {
                int b = is.read();
                if (b < 0) {
                  break;
                }
                received.write(b);
                now++;
                // The progress step advances from 5 every 60 bytes, or every 25 bytes when the
                // value is 30; 6000 bytes thus advance it once per 60.
                if (now ==
                    (TvCanvas.getProgressValue(owner) == 30 ? 25 : 60)) {
                  progressAdvance++;
                  progress = "закачано " + i + " из " +
                      len;
                  owner.setProgressText(progress,
                      progressAdvance);
                  now = 0;
                }
                x++;
              }
              byte[] data = received.toByteArray();
              progress = "закачано " + (i + 1) +
                         " из " + (len);

              owner.setProgressText(progress,
                                    TvCanvas.getProgressValue(owner));
              if (owner.selectedSlot == 0) {
                TvCanvas.saveChannelData(owner, data, channelId,
                                            owner.currentChannel, date);
              }
              else {
                TvCanvas.parseNews(owner, data);
              }
            }
            else if (rawLength != null) {
              if (owner.selectedSlot == 0) {
                owner.channelStates[owner.currentChannel] = 3;
                owner.channelDates[owner.currentChannel] = "0000-00-00";
              }
            }
            else {
              owner.noUpdates = true;
            }

            // The header's size is added even when fewer bytes were actually read.
            owner.dataBytes += capacity;

            if (is != null) {
              is.close();
            }
            if (conn != null) {
              conn.close();
            }
            System.gc();
          }
        }
        catch (Exception lastException) {
          // Any failure ends the whole download loop; the finally block still runs.
          owner.showError(lastException);
        }
        finally {
          // Runs on success or error. News leads to screen 32768 with previous state 4. Channels
          // lead to screen 1024 and open the first visible channel. The shared worker reference is
          // cleared in both cases.
          TvCanvas.applySettingsAndPlay(owner);
          if (owner.selectedSlot == 1) {
            TvCanvas.setPreviousStateValue(owner, 4);
            TvCanvas.closeScreenAction(owner);
            TvCanvas.setScreenMode(owner, 32768);
            owner.repaintScreen();
          }
          else {
            TvCanvas.setScreenMode(owner, 1024);
            owner.pendingChannel = 0;
            TvCanvas.resetLastIndex(owner, 0);
            TvCanvas.openChannelAction(owner,
                                          owner.visibleChannels[owner.pendingChannel]);
          }
          ScreenCanvas.worker = null;
        }
        break;
      }
      default:
        break;
    }
    // Input is unblocked whatever the profile.
    TvCanvas.setInputBlocked(owner, false);
  }
}
