package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class DownloadTask
    extends Thread {
  private final GuideCanvas owner;

  DownloadTask(GuideCanvas owner) {
    this.owner = owner;
  }

  public final void run() {
    owner.repaintPending = true;
    if (owner.displayMode == 1) {
      GuideCanvas.setInputBlocked(owner, true);
    }

    GuideCanvas.setCanSave(owner, true);
    int workLen = owner.visibleChannels.length;
    // schedule a search runs on: 1 = freshly loaded, 2 = current channel
    int searchSource = 0;

    switch (GuideCanvas.getNextAction(owner)) {

      case 0: {
        GuideCanvas.setStatusText(owner, "Обработка.");

        if (owner.filterMode < 2 || owner.filterMode > 3) {
          GuideCanvas.resetDayIndex(owner, 0);
        }
        GuideCanvas.resetLastDay(owner, -1);
        owner.loadIndex = owner.currentChannel;
        byte[] bytes = GuideCanvas.getLoadedData(owner);
        GuideCanvas.parseSchedule(owner, bytes, false);
        GuideCanvas.clearLoadedData(owner, (byte[]) null);
        break;
      }

      case 1: {
        int adv = Integer.parseInt(owner.settings[6]);
        GuideCanvas.resetDayIndex(owner, 0);
        GuideCanvas.setRecordCollector(owner, new RecordCollector());
        int nowLimit = GuideCanvas.getLastSyncTime(owner);
        for (int i = 0; GuideCanvas.isRunning(owner) && i < workLen; i++) {
          int channelCode = 0;
          int cidx = owner.visibleChannels[i];
          owner.loadIndex = cidx;

          if (owner.currentChannel != cidx && owner.channelStates[cidx] == 2) {
            GuideCanvas.drawProgramPage(owner, owner.channelIds[cidx]);

            byte[] dataBytes = GuideCanvas.getLoadedData(owner);
            if (dataBytes == null) {
              continue;
            }
            GuideCanvas.setStatusText(owner, "Обработка.");

            GuideCanvas.parseSchedule(owner, dataBytes, true);
            GuideCanvas.clearLoadedData(owner, (byte[]) null);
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
            GuideCanvas.setStatusText(owner, "Обработка..");

            int startIndex = GuideCanvas.findProgramIndex(owner, nowLimit, channelCode);
            GuideCanvas.getRecordCollector(owner).add(GuideCanvas.encoder.decodeText("|" + GuideCanvas.channelNames[cidx]));
            byte[] start = channelCode == 1 ? (owner.nextDayPrograms[0][startIndex]) : (owner.dayPrograms[0][
                startIndex]);
            GuideCanvas.getRecordCollector(owner).add(start);

            int count = 1;
            while (adv > 0 &&
                   GuideCanvas.dayProgramCount(owner, channelCode) > startIndex + count &&
                   adv + 1 != count) {
              byte[] bts = channelCode == 1 ? (owner.nextDayPrograms[0][startIndex + count]) : (owner.dayPrograms[0][
                  startIndex + count]);
              GuideCanvas.getRecordCollector(owner).add(bts);
              count++;
            }
            GuideCanvas.setProgramBytes(owner, new byte[GuideCanvas.getRecordCollector(owner).size()][]);

            GuideCanvas.setStatusText(owner, "Обработка...");

            GuideCanvas.getRecordCollector(owner).copyTo((byte[][]) GuideCanvas.getProgramBytes(owner));
            GuideCanvas.setCanSave(owner, false);
            GuideCanvas.refreshLayout(owner);
            GuideCanvas.clearScreen(owner, (ItemList) null);
            GuideCanvas.setScreenMode(owner, 128);
            owner.repaintScreen();
          }
        }
        break;
      }

      case 2: {
        GuideCanvas.resetDayIndex(owner, 0);
        int dayPrevious = 0;
        GuideCanvas.clearSearchReady(owner, false);
        GuideCanvas.setRecordCollector(owner, new RecordCollector());

        switch (GuideCanvas.getSearchMode(owner)) {
          case 0: {
            int l = GuideCanvas.isSearchTodayOnly(owner) ? 1 :
                    owner.dayStamps.length;
            GuideCanvas.runSearch(owner, l, 2,
                                  owner.currentChannel);
            break;
          }
          case 1: {
            for (int i = 0; GuideCanvas.isRunning(owner) && i < workLen;
                 i++) {
              int channel = owner.visibleChannels[i];
              owner.loadIndex = channel;

              if (owner.currentChannel != channel && owner.channelStates[channel] == 2) {
                GuideCanvas.drawProgramPage(owner, owner.channelIds[channel]);
                byte[] dataBytes = GuideCanvas.getLoadedData(owner);
                if (dataBytes == null) {
                  continue;
                }

                GuideCanvas.parseSchedule(owner, dataBytes,
                                          GuideCanvas.isSearchTodayOnly(owner));
                GuideCanvas.clearLoadedData(owner, (byte[]) null);
                dayPrevious = GuideCanvas.isSearchTodayOnly(owner) ? 1 :
                    owner.dayStamps.length;
                searchSource = 1;
              }
              else {
                if (owner.currentChannel != channel && owner.channelStates[channel] == 1) {
                  continue;
                }
                if (owner.currentChannel == channel) {
                  searchSource = 2;
                  dayPrevious = GuideCanvas.isSearchTodayOnly(owner) ? 1 :
                      owner.dayStamps.length;
                }
              }
              GuideCanvas.runSearch(owner, dayPrevious, searchSource,
                                    channel);
            }
            break;
          }
          default:
            break;
        }
        if (!GuideCanvas.isSearchReady(owner)) {
          GuideCanvas.setCanSave(owner, false);
          GuideCanvas.clearScreen(owner, (ItemList) null);
          GuideCanvas.setScreenMode(owner, 8);
          GuideCanvas.setNotFound(owner, true);
          owner.repaintScreen();
        }
        break;
      }
      case 3: {
        GuideCanvas.resetDayIndex(owner, 0);
        GuideCanvas.setRecordCollector(owner, new RecordCollector());
        GuideCanvas.resetLastDay(owner, -1);
        // clear cached days
        owner.altDayPrograms = null;
        owner.altDayStamps = null;
        // collect favorites
        int[] listIds = GuideCanvas.getFavoriteIds(owner, 0);

        final int channels = GuideCanvas.getFavoriteIdsField(owner).length;
        for (int i = 0; GuideCanvas.isRunning(owner) && i < channels;
             i++) {
          int channelCode = 0;
          int channel = GuideCanvas.getFavoriteIdsField(owner)[i];
          owner.loadIndex = channel;

          if (owner.currentChannel != channel && owner.channelStates[channel] == 2) {
            GuideCanvas.setCanSave(owner, false);
            // load program days by channel id
            GuideCanvas.drawProgramPage(owner, owner.channelIds[channel]);

            byte[] dataBytes = GuideCanvas.getLoadedData(owner);
            if (dataBytes == null) {
              continue;
            }

            GuideCanvas.parseSchedule(owner, dataBytes, false);
            GuideCanvas.clearLoadedData(owner, (byte[]) null);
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
                         owner.nextDayStamps : owner.dayStamps;
            byte[][][] dayList = channelCode == 1 ?
                owner.nextDayPrograms : owner.dayPrograms;
            int[] dayMarks =
                GuideCanvas.intersectIds(owner, days, listIds);
            boolean isFirst = true;
            int cached = dayMarks.length;
            if (owner.altDayPrograms == null) {
              owner.altDayPrograms = new byte[cached][][];
              owner.altDayStamps = new int[cached];
            }
            for (int dayCounter = 0; dayCounter < cached; dayCounter++) {
              isFirst = true;
              if (owner.altDayPrograms != null &&
                  owner.altDayPrograms[dayCounter] != null) {
                // continue the entries collected so far for this day
                GuideCanvas.getRecordCollector(owner).wrap(owner.altDayPrograms[dayCounter]);
              }
              owner.altDayStamps[dayCounter] = dayMarks[dayCounter];
              int dayMark = dayMarks[dayCounter];
              int index = GuideCanvas.indexOfId(owner, dayMark, days);
              byte[][] previousDays = dayList[index];
              int days2 = previousDays.length;
              for (int idx = 0; idx < days2; idx++) {
                byte[] bts = previousDays[idx];
                // start time "HH:MM" in minutes; before 06:00 counts as the next day
                int mark = ((bts[0] - '0') * 10 + (bts[1] - '0')) * 60 +
                           ((bts[3] - '0') * 10 + bts[4] - '0');
                if (mark < 360) {
                  mark += 24 * 60;
                }
                int favsLen = owner.favorites.length;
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
                      byte[] bytes = GuideCanvas.encoder.decodeText("|" + num +
                                                                    GuideCanvas.channelNames[channel]);
                      GuideCanvas.getRecordCollector(owner).add(bytes);
                    }
                    GuideCanvas.getRecordCollector(owner).add(bts);
                  }
                }
              }

              int size = GuideCanvas.getRecordCollector(owner).size();
              owner.altDayPrograms[dayCounter] = new byte[size][];
              GuideCanvas.getRecordCollector(owner).copyTo((byte[][]) owner.altDayPrograms[dayCounter]);
              GuideCanvas.getRecordCollector(owner).clear();
            }
            GuideCanvas.resetLastDay(owner, -1);
            if (owner.altDayPrograms != null) {
              int d = owner.altDayPrograms.length;
              for (int ld = 0; ld < d; ld++) {
                if (owner.altDayPrograms[ld] != null) {
                  GuideCanvas.nextDay(owner);
                }
              }
              if (GuideCanvas.getDayIndex(owner) > -1) {
                GuideCanvas.setCanSave(owner, false);
                GuideCanvas.refreshLayout(owner);
                GuideCanvas.clearScreen(owner, (ItemList) null);
                GuideCanvas.setScreenMode(owner, 2048);
                GuideCanvas.setFavoritesLoaded(owner, true);
                owner.repaintScreen();
              }
            }
          }
        }
        if (GuideCanvas.getDayIndex(owner) < 0) {
          GuideCanvas.setCanSave(owner, false);
          GuideCanvas.clearScreen(owner, (ItemList) null);
          GuideCanvas.setScreenMode(owner, GuideCanvas.getPreviousState(owner));
          GuideCanvas.setFavoriteOutdated(owner, true);
          owner.repaintScreen();
        }
        break;
      }
      case 4: {
        owner.setProgressText("подготовка", 2);
        int len = owner.selectedSlot == 0 ? owner.visibleChannels.length : 1;
        try {
          for (int i = 0; GuideCanvas.isRunning(owner) && i < len;
               i++) {
            String channelId = "";
            String addr;
            if (owner.selectedSlot == 0) {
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
            String rawLength = conn.getHeaderField("TV_Length");
            int capacity = rawLength == null ? 0 :
                           Integer.parseInt(rawLength);

            if (capacity > 0) {
              String date = "0000-00-00";
              if (owner.selectedSlot == 0) {
                date = conn.getHeaderField("TV_LastDate");
                String conts = conn.getHeaderField(
                    "TV_LastNewsID");
                int contrast = Integer.parseInt(conts);
                if (contrast > owner.contrast) {
                  owner.newsAlert = true;
                  owner.contrast = contrast;
                }
              }
              ByteArrayOutputStream received = new ByteArrayOutputStream();
              progress = i == 0 ? "установлено" :
                         ("закачано " + i + " из " + len);

              owner.setProgressText(progress, 4);
              GuideCanvas.setAdvance(owner, capacity < 31 ? 30 :
                                            (capacity / 60));

              progress = "закачано " + i + " из " + len;
              owner.setProgressText(progress, 5);
              int progressAdvance = 5;
              int now = 0;
              int x = 0;
              while (x < capacity) {
                int b = is.read();
                if (b < 0) {
                  break;
                }
                received.write(b);
                now++;
                if (now ==
                    (GuideCanvas.getAdvance(owner) == 30 ? 25 : 60)) {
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
                                    GuideCanvas.getAdvance(owner));
              if (owner.selectedSlot == 0) {
                GuideCanvas.saveChannelData(owner, data, channelId,
                                            owner.currentChannel, date);
              }
              else {
                GuideCanvas.parseChannelNames(owner, data);
              }
            }
            else if (rawLength != null) {
              if (owner.selectedSlot == 0) {
                owner.channelStates[owner.currentChannel] = 3;
              }
              owner.channelDates[owner.currentChannel] = "0000-00-00";
            }
            else {
              owner.noUpdates = true;
            }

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
          owner.showError(lastException);
        }
        finally {
          GuideCanvas.applySettingsAndPlay(owner);
          if (owner.selectedSlot == 1) {
            GuideCanvas.setPreviousStateValue(owner, 4);
            GuideCanvas.closeScreenAction(owner);
            GuideCanvas.setScreenMode(owner, 32768);
            owner.repaintScreen();
          }
          else {
            GuideCanvas.setScreenMode(owner, 1024);
            owner.pendingChannel = 0;
            GuideCanvas.resetSelection(owner, 0);
            GuideCanvas.openChannelAction(owner,
                                          owner.visibleChannels[owner.pendingChannel]);
          }
          ScreenCanvas.worker = null;
        }
        break;
      }
      default:
        break;
    }
    GuideCanvas.setInputBlocked(owner, false);
  }
}
